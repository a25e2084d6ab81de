/*
 * Shows class activities by hosting XClassFragment. It forwards the Clazz from the "group" extra
 * and the "date" string to the fragment. The fragment is added only when there is no saved state,
 * so a restored activity keeps its restored fragment.
 */
package cn.j0.task.ui.activity.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.XClassFragment;

/**
 * 课堂活动页面
 */
@ContentView(R.layout.activity_common_include_fragment)
public class ClassXclassActivity extends BaseActivity {
    private Clazz group;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    private String date;

    @Override
    protected void preOnCreate() {
        group = (Clazz) getIntent().getSerializableExtra("group");
        // The extra may be absent, in which case null is stored under "date" in the bundle.
        date = getIntent().getStringExtra("date");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, getString(R.string.xclass_name2));

        int fragmentContainer = R.id.container;

        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        bundle.putString("date", date);

        XClassFragment xClassFragment = new XClassFragment();
        xClassFragment.setArguments(bundle);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(fragmentContainer, xClassFragment)
                    .commit();
        }
    }
}
