/*
 * Shows a static screen whose toolbar carries the one-key import title; preOnCreate has nothing to
 * prepare and postOnCreate only sets up the action bar.
 */
package cn.j0.task.ui.activity.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;

@ContentView(R.layout.activity_import_mean)
public class ImportMeanActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @Override
    protected void preOnCreate() {

    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.one_key_import);

    }

}
