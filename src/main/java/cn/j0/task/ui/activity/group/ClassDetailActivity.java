/*
 * Shows a class's details by hosting ClassDetailFragment. preOnCreate reads the Clazz from the
 * "group" extra before postOnCreate uses it for the toolbar title and the fragment arguments. The
 * fragment receives the same object under "group", together with the flag "info" set to true.
 */
package cn.j0.task.ui.activity.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.ClassDetailFragment;

/**
 * 查看班级信息页
 */
@ContentView(R.layout.activity_common_include_fragment)
public class ClassDetailActivity extends BaseActivity {

    private Clazz group;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @Override
    protected void preOnCreate() {
        // The extra must be present, because postOnCreate calls getClassName on it.
        group = (Clazz) getIntent().getSerializableExtra("group");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, group.getClassName());

        int fragmentContainer = R.id.container;

        Bundle bundle = new Bundle();

        bundle.putSerializable("group", group);
        bundle.putBoolean("info", true);

        ClassDetailFragment classDetailFragment = new ClassDetailFragment();
        classDetailFragment.setArguments(bundle);

        // The fragment is added only on first creation; with a saved state the
        // restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(fragmentContainer, classDetailFragment)
                    .commit();
        }
    }
}
