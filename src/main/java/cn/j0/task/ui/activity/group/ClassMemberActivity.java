/*
 * Shows a class's members by hosting GroupMemberFragment, titled with the student label. The Clazz
 * from the "group" extra is passed on unchanged as a fragment argument. The fragment is added only
 * on first creation, so after a state restore the restored fragment stays.
 */
package cn.j0.task.ui.activity.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.GroupMemberFragment;

/**
 * 班级成员管理
 */
@ContentView(R.layout.activity_common_include_fragment)
public class ClassMemberActivity extends BaseActivity {
    private Clazz group;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @Override
    protected void preOnCreate() {
        // Read before postOnCreate builds the arguments. A missing extra is passed on as null
        // without a check.
        group = (Clazz) getIntent().getSerializableExtra("group");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, getString(R.string.stu_text));

        int fragmentContainer = R.id.container;

        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);

        GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
        groupMemberFragment.setArguments(bundle);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(fragmentContainer, groupMemberFragment)
                    .commit();
        }
    }
}
