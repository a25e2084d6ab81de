/*
 * Shows one group's tasks, with a layout chosen by the current user's role. Teachers get a single
 * GroupTaskFragment in a frame, and other users get a two-tab pager of doing and finished tasks.
 * preOnCreate reads the group, date and user before postOnCreate builds the view. Two
 * application-wide event names are observed from preOnCreate until onDestroy. onEvent sends a
 * created task to the teacher fragment and a submitted task to the finished tab. The pager adapter
 * writes each fragment it creates or restores back into the activity's fields, so onEvent can
 * reach it.
 */
package cn.j0.task.ui.activity.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.fragment.GroupDoingTaskFragment;
import cn.j0.task.ui.fragment.GroupFinishedTaskFragment;
import cn.j0.task.ui.fragment.GroupTaskFragment;
import cn.j0.task.ui.widgets.common.PagerSlidingTabStrip;
import cn.j0.task.utils.KVO;

import m.framework.utils.Utils;

@ContentView(R.layout.activity_group_task)
public class GroupTaskActivity extends BaseActivity implements KVO.Observer {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.groupTaskTab)
    private PagerSlidingTabStrip groupTaskTab;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    // 管理员显示
    @ViewInject(R.id.flytContent)
    private FrameLayout flytContent;

    /**
     * Read from Session at creation; its teacher flag picks both the layout and whether the add
     * menu item shows.
     */
    private User user;
    private Clazz group;
    /**
     * Passed on only to the teacher fragment; the member tabs receive just the group.
     */
    private String date;

    private GroupTaskFragment taskFragment;
    private GroupDoingTaskFragment doingTaskFragment;
    /**
     * Set by MemberTaskPagerAdapter when tab 1 is created or restored, and read by onEvent for
     * SubmitDoingTaskSuccess.
     */
    GroupFinishedTaskFragment finishedTaskFragment;

    @Override
    protected void preOnCreate() {
        // The event names here must match the strings compared in onEvent and removed in
        // onDestroy.
        BaseApplication.getInstance().getKvo().registerObserver("CreateTaskSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("SubmitDoingTaskSuccess", this);
        // Null when the launching intent carries no group; the add menu item is then hidden.
        group = (Clazz) getIntent().getSerializableExtra("group");
        date = getIntent().getStringExtra("date");
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, getString(R.string.txt_logo));

        // The role is checked once here, so only one of the two view setups runs for this
        // activity.
        if (user.isTeacher()){
            updateAdminView();
        } else {
            updateMemberView();
        }
    }

    private void updateAdminView() {
        groupTaskTab.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        flytContent.setVisibility(View.VISIBLE);

        // Built on every call but attached only when a new fragment is created below.
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        bundle.putString("date", date);
        // The fragment and its arguments are created and added only once. A fragment restored
        // into flytContent is reused.
        if (taskFragment == null) {
            // After the activity is recreated, the FragmentManager has already put the old
            // fragment back into flytContent; finding it by container id avoids adding a second
            // copy on top.
            taskFragment = (GroupTaskFragment) getSupportFragmentManager().findFragmentById(R.id.flytContent);
        }
        if (taskFragment == null) {
            taskFragment = new GroupTaskFragment();
            taskFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.flytContent, taskFragment).commit();
        }
    }

    private void updateMemberView() {
        groupTaskTab.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        flytContent.setVisibility(View.GONE);

        // 展现menu更多选项
        setOverflowShowingAlways();
        // FragmentPagerAdapter keeps its page fragments in this manager, so pages survive
        // recreation along with the activity.
        viewPager.setAdapter(new MemberTaskPagerAdapter(getSupportFragmentManager()));
        // Converts 10 dp to pixels for the gap between pages, so the pixel value depends on screen
        // density.
        viewPager.setPageMargin(Utils.dipToPx(this, 10));
        groupTaskTab.setViewPager(viewPager);
        setTabsValue(groupTaskTab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_icon, menu);
        MenuItem addItem = menu.findItem(R.id.action_menu);
        // Only a teacher viewing a known group can create tasks from here.
        if (user.isTeacher() && group != null){
            addItem.setIcon(R.drawable.ic_add_white_24dp);
            addItem.setVisible(true);
        } else {
            addItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_menu:
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", group);
                // Only the group is forwarded; the date is not passed to CreateTaskActivity.
                gotoActivity(CreateTaskActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center, bundle);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("CreateTaskSuccess".equals(event)) {
            // Each event is expected to carry the Task as its first argument; any other type makes
            // the cast throw ClassCastException.
            Task task = (Task) args[0];
            taskFragment.addNewTask(task);
        } else if ("SubmitDoingTaskSuccess".equals(event)) {
            Task task = (Task) args[0];
            finishedTaskFragment.addFinishedTask(task);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("CreateTaskSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("SubmitDoingTaskSuccess", this);
    }

    public class MemberTaskPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array order fixes the tab positions (0 doing, 1 finished), and its length gives
         * getCount a value of 2.
         */
        private final String[] titles = { getString(R.string.doing), getString(R.string.finished)};

        public MemberTaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position and
            // calls getItem only when none exists. Capturing the result here keeps the fields
            // pointing at restored instances after recreation.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                doingTaskFragment = (GroupDoingTaskFragment) item;
            } else if (position == 1) {
                finishedTaskFragment = (GroupFinishedTaskFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", group);
            switch (position) {
                case 0:
                    // Reusing the field means each tab gets at most one fragment instance while
                    // this activity lives.
                    if (doingTaskFragment == null){
                        doingTaskFragment = new GroupDoingTaskFragment();
                        doingTaskFragment.setArguments(bundle);
                    }
                    fragment = doingTaskFragment;
                    break;
                case 1:
                    if (finishedTaskFragment == null){
                        finishedTaskFragment = new GroupFinishedTaskFragment();
                        finishedTaskFragment.setArguments(bundle);
                    }
                    fragment = finishedTaskFragment;
                    break;
            }
            return fragment;
        }

    }

}
