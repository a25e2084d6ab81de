/*
 * Shows the current user's classes, switching between a GroupFragment list and a
 * ClassDetailFragment in flytContent according to how many classes there are and whether the
 * screen was opened in select mode. Both child fragments are added once in initViewOnce and later
 * only shown or hidden. The KVO observer registered there hears refresh, create, join, delete,
 * close and recover events until onDestroy removes it. Refresh, delete and close refetch the full
 * list through asyncRefreshGroupList, while create, join and recover append the Clazz carried by
 * the event through updateGroupsAdapter(Clazz). The add menu item creates a class for teachers or
 * opens a join-by-code dialog for others, and is hidden in select mode.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.dao.bean.clazz.ClazzListResponse;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentArgs;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.group.CreateClassActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.LoginUtil;
import cn.j0.task.utils.StringUtil;
import cn.j0.task.utils.UpgradeUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_class_container)
public class ClassContainerFragment extends BaseFragment implements KVO.Observer {

    public static final String TAG = "ClassContainerFragment";

    /**
     * Same key is used for the FragmentArgs passed by launch and for the Bundle handed to the
     * child GroupFragment.
     */
    public static final String FRAGMENTARGS_KEY_IS_SELECT             = "FRAGMENTARGS_KEY_IS_SELECT";

    /**
     * True when opened to pick a class: hides the add menu item and keeps the list view even when
     * only one class exists.
     */
    private boolean  isSelect;

    /**
     * Starts as an empty list rather than null so clear and add work before the first fetch; a
     * non-empty fetch replaces the reference outright.
     */
    private List<Clazz> groupList = new ArrayList<>();
    private GroupFragment groupFragment;
    private ClassDetailFragment detailFragment;
    private boolean isShowNewVersion=false;

    private User user;
    private Session session;

    /**
     * Opens this fragment inside FragmentContainerActivity, passing isSelect as an argument.
     */
    public static void launch(Activity from, boolean isSelect) {
        FragmentArgs args = new FragmentArgs();
        args.add(FRAGMENTARGS_KEY_IS_SELECT, isSelect);
        FragmentContainerActivity.launch(from, ClassContainerFragment.class, args);
    }

    @Override
    protected void initViewOnce(View view) {
        // Each registration here has a matching removal in onDestroy; the action strings must
        // match what is fired, e.g. joinGroup fires "JoinGroupSuccess" and this fragment picks it
        // up in onEvent.
        BaseApplication.getInstance().getKvo().registerObserver("RefreshClasses", this);
        BaseApplication.getInstance().getKvo().registerObserver("CreateGroupSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("JoinGroupSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("DeleteGroupSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("CloseGroupSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("RecoverGroupSuccess", this);

        // Without arguments isSelect keeps its default false.
        if(getArguments()!=null){
            isSelect=getArguments().getBoolean(FRAGMENTARGS_KEY_IS_SELECT);
        }
        session=Session.getInstance();
        // The user is read once here; later uuid lookups and the teacher check use this reference.
        user=Session.getInstance().getCurrentUser();

        // Children go through the activity's support fragment manager; the list starts shown and
        // the detail view hidden until class data arrives.
        FragmentManager fm=getActivity().getSupportFragmentManager();
        groupFragment=new GroupFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean(FRAGMENTARGS_KEY_IS_SELECT,isSelect);
        groupFragment.setArguments(bundle);

        detailFragment=new ClassDetailFragment();
        FragmentTransaction ft=fm.beginTransaction();
        ft.add(R.id.flytContent,groupFragment)
                .add(R.id.flytContent,detailFragment).show(groupFragment).hide(detailFragment).commit();
    }

    @Override
    protected void initViewAlways(View view) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        // Cast relies on launch having opened this fragment in FragmentContainerActivity.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.main_menu_my_class);


        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_one_icon, menu);
        MenuItem item = menu.findItem(R.id.action_menu);
        item.setIcon(R.drawable.ic_add_white_24dp);
        item.setVisible(!isSelect);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_menu) {
            // Teachers create a new class; any other user is asked for a class code to join.
            if(user.isTeacher()){
                gotoActivity(CreateClassActivity.class,R.anim.zoomin_bottom,R.anim.zoomout_center);
            }else{
                showJoinGroupWindow();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void showJoinGroupWindow() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.group_join_title_bar_txt)
                .positiveText(R.string.group_join_button_txt)
                .input(R.string.groupcode, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        String groupName = charSequence.toString();
                        if (StringUtil.isBlank(groupName)) {
                            showToastText(R.string.group_code_empty);
                        } else {
                            joinGroup(groupName);
                        }
                    }
                }).show();
    }

    private void joinGroup(String name) {
        showLoadingDialog();
        GroupApi.getInstance().joinGroup(name, user.getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject jsonObject) {
                closeLoadingDialog();
                int status = jsonObject.getInteger("status");
                if (status == 200) {
                    Clazz group = Clazz.getClazzFromJsonObject(jsonObject.getJSONObject("data"));
                    // The list is not updated here directly; the fired event comes back through
                    // onEvent, which appends the class via updateGroupsAdapter(Clazz).
                    BaseApplication.getInstance().getKvo().fire("JoinGroupSuccess", group);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, jsonObject.getString("message")));
                }
            }
        });
    }


    /**
     * refreshControl is null when called for delete or close events, so the spinner is only
     * toggled when one is provided.
     */
    public void asyncRefreshGroupList(final SwipeRefreshLayout refreshControl) {
        if (refreshControl != null) {
            refreshControl.setRefreshing(true);
        }

        GroupApi.getInstance().getGroups(user.getUuid(),new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject jsonObject) {
                if (refreshControl != null) {
                    refreshControl.setRefreshing(false);
                }
                ClazzListResponse response= ClazzListResponse.getClassesResponseFromJsonObject(jsonObject);

                if (response.getStatus() == 200) {
                    // A missing or empty class list clears the current display.
                    if (response.getClazzs() != null && !response.getClazzs().isEmpty()) {
                        updateGroupsAdapter(response.getClazzs());
                    } else {
                        // The cast picks the List overload, since a bare null would be ambiguous
                        // between the List and Clazz versions; it clears the shown list.
                        updateGroupsAdapter((List<Clazz>) null);
                    }
                } else {
                    // On a non-200 status the current list and visible child are left unchanged.
                    showToastText(response.getMessage());
                }
            }

            @Override
            public void error(Throwable error) {
                // Spinner is stopped before delegating to FastJsonCallback's own error handling.
                if (refreshControl != null) {
                    refreshControl.setRefreshing(false);
                }

                super.error(error);
            }
        });

    }

    /**
     * A non-empty result replaces groupList; null or empty clears the existing list in place, so
     * the child fragments keep seeing the same object.
     */
    private void updateGroupsAdapter(List<Clazz> groups) {
        if (groups != null && !groups.isEmpty()) {
            groupList = groups;
        } else {
            groupList.clear();
        }

        // a single class (when not selecting) is shown directly in the detail view
        if (isSelect || groupList.size() != 1) {
            // Zero classes also land here: the list view is shown with an empty list.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .show(groupFragment).hide(detailFragment).commitAllowingStateLoss();
            groupFragment.setGroupList(groupList);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .show(detailFragment).hide(groupFragment).commitAllowingStateLoss();
            detailFragment.setGroup(groupList.get(0));
        }
    }

    /**
     * Appends without refetching or checking for duplicates, and decides by size alone: the first
     * class goes to the detail view, and a second or later one switches to the list, e.g. size 2
     * shows the list with both.
     */
    public void updateGroupsAdapter(Clazz group) {
        if (group != null) {
            groupList.add(group);
            if(groupList.size() == 1){
                getActivity().getSupportFragmentManager().beginTransaction()
                        .show(detailFragment).hide(groupFragment).commitAllowingStateLoss();
                detailFragment.setGroup(groupList.get(0));
            }else{
                getActivity().getSupportFragmentManager().beginTransaction()
                        .show(groupFragment).hide(detailFragment).commitAllowingStateLoss();
                groupFragment.setGroupList(groupList);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        List listUrl=new ArrayList();
        // When a re-login is required the user is logged out on every resume; LoginUtil is given
        // the host activity before loginOut runs.
        if(UpgradeUtil.needReLogin()){
            BaseApplication.getInstance().setFinishing(false);
            LoginUtil.getInstance((BaseActivity) getActivity());
            LoginUtil.loginOut();
        }
    }

    @Override
    public void onEvent(String action, Object... args) {
        // args[0] must be a SwipeRefreshLayout or null for "RefreshClasses" and a Clazz for
        // create, join and recover, otherwise the cast throws; a null Clazz is ignored by
        // updateGroupsAdapter.
        if(action.equals("RefreshClasses")){
            asyncRefreshGroupList((SwipeRefreshLayout) args[0]);
        }else if(action.equals("CreateGroupSuccess")){
            Clazz group=(Clazz)args[0];
            updateGroupsAdapter(group);
        }else if ("JoinGroupSuccess".equals(action)) {
            Clazz group=(Clazz)args[0];
            updateGroupsAdapter(group);
        } else if ("DeleteGroupSuccess".equals(action)) {
            // Removal is not applied locally, so delete and close refetch the whole list without a
            // refresh spinner.
            asyncRefreshGroupList(null);
        } else if ("CloseGroupSuccess".equals(action)) {
            asyncRefreshGroupList(null);
        } else if ("RecoverGroupSuccess".equals(action)) {
            Clazz group=(Clazz)args[0];
            updateGroupsAdapter(group);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering every action stops KVO from calling into this fragment after it is
        // destroyed.
        BaseApplication.getInstance().getKvo().removeObserver("RefreshClasses", this);
        BaseApplication.getInstance().getKvo().removeObserver("CreateGroupSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("JoinGroupSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("DeleteGroupSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("CloseGroupSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("RecoverGroupSuccess", this);
    }
}
