/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments inside one container,
 * and a toolbar menu whose items change with the view on show. On creation it reads the current
 * user from Session, logs out unsupported user types, registers for KVO events and adds the
 * role-specific task fragment. Each drawer choice then hides every fragment created so far, adds
 * or shows the chosen one and records viewFlag, which onCreateOptionsMenu uses to rebuild the
 * toolbar. GroupApi calls fill fields for points, clock-in state and unread messages that the
 * header and menu read back. It can also check the server for an upgrade, download the package in
 * a background task that reports progress to a dialog, and upload a stored crash log.
 */
package cn.j0.task.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.m.Schedule;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.group.CreateClassActivity;
import cn.j0.task.ui.activity.ireader.IReaderMainActivity;
import cn.j0.task.ui.activity.message.MessageActivity;
import cn.j0.task.ui.activity.note.NoteSourceActivity;
import cn.j0.task.ui.fragment.AdminTaskFragment;
import cn.j0.task.ui.fragment.ChangelogFragment;
import cn.j0.task.ui.fragment.ClassContainerFragment;
import cn.j0.task.ui.fragment.MyWrongBookFragment;
import cn.j0.task.ui.fragment.SettingFragment;
import cn.j0.task.ui.fragment.TaskFragment;
import cn.j0.task.ui.fragment.UtilFragment;
import cn.j0.task.ui.fragment.WeeklyFragment;
import cn.j0.task.ui.fragment.XClassFragment;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.ui.widgets.common.NumberProgressBar;
import cn.j0.task.ui.widgets.dialog.DownloadDialog;
import cn.j0.task.utils.AlarmUtil;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.LoginUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.j0.task.utils.StringUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 描述：项目的入口主页面，使用NavigationView实现左边抽屉菜单，Fragment实现右边内容区域。
 */

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentContainerActivity implements KVO.Observer
{

    /**
     * 管理应用的fragment，使用FragmentTransaction对fragment进行调用
     */
    private FragmentManager manager;
    /**
     * 使用FragmentTransaction对fragment进行添加、删除、show、hide
     */
    private FragmentTransaction transaction;

    /**
     * 指定右边显示的fragment，默认显示任务中心
     */
    private int viewFlag = TASK_VIEW;

    /**
     * Possible values of viewFlag, read only by onCreateOptionsMenu to pick the toolbar items;
     * OTHER_VIEW is shared by the tool, setting and changelog views and leaves every toolbar item
     * hidden.
     */
    private static final int OTHER_VIEW = 0;

    private static final int XCLASS_VIEW = 1;

    private static final int WRONG_BOOK_VIEW = 2;

    private static final int WEEKLY_VIEW = 3;

    private static final int TASK_VIEW = 4;

    private static final int CLASS_VIEW = 5;

    /**
     * request id
     */
    private static final int SCANNIN_GREQUEST_CODE = 101;

    private final int FRAGMENT_TRANSITATION = FragmentTransaction.TRANSIT_FRAGMENT_FADE;

    /**
     * Cached application singleton, used by the upgrade and crash-log code for the version name,
     * the new-version flag and the current user's uuid.
     */
    private BaseApplication _baseApplication = BaseApplication.getInstance();

    /**
     * Typed as Fragment because it holds an AdminTaskFragment for teachers and a TaskFragment
     * otherwise; it is always added under the tag "BaseFragment", the tag postOnCreate uses to
     * find it again after recreation.
     */
    private Fragment taskFragment;
    /**
     * Each fragment field stays null until its drawer item is first chosen or it is found by tag
     * after recreation; the drawer branches and hideFragments use null to mean "not yet added".
     */
    private ClassContainerFragment classContainerFragment;
    private UtilFragment utilFragment;
    private SettingFragment settingFragment;
    private MyWrongBookFragment myWrongBookFragment;
    private WeeklyFragment weeklyFragment;
    private ChangelogFragment changelogFragment;

    private XClassFragment xClassFragment;

    private Session session;
    private User user;

    private HashMap<String, Integer> groupMap;

    /**
     * Set by the hasNewMsg and cleared by the noNewMsg event; chooses the message icon in the task
     * view.
     */
    private boolean hasNewMessage;

    /**
     * Stays 0 until asyncGetMyPoint succeeds; it is shown in the header and passed to
     * SettingActivity.
     */
    private int myPoints;
    private TextView txtPoints;

    /**
     * Decides in onCreateOptionsMenu whether the teacher's sign-in item is shown; written by
     * getClockinStatus and by a successful clockin.
     */
    private boolean hasClockined;

    /**
     * Image settings built in preOnCreate and used for the avatar both at start and after the
     * modifyAvatarSuccess event.
     */
    private DisplayImageOptions options;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;

    @ViewInject(R.id.navigationView)
    private NavigationView navigationView;

    /**
     * Kept as a field so the modifyAvatarSuccess event can load the avatar into it again.
     */
    private CircleImageView avatarContainer;

    private TextView txtUsername;

    /**
     * Kept as a field because the posted runnable and onConfigurationChanged both need the same
     * toggle.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Exposes the shared image settings; a value passed to setOptions only affects avatar loads
     * made after the call.
     */
    public DisplayImageOptions getOptions()
    {
        return options;
    }

    public void setOptions(DisplayImageOptions options)
    {
        this.options = options;
    }

    /**
     * Reads the user first because checkUserType and all later code depend on it, then registers
     * this activity for eight KVO events, builds the image settings and starts the push service.
     */
    @Override
    protected void preOnCreate()
    {
        session = Session.getInstance();
        user = session.getCurrentUser();
        // Runs right after the user is read; if it logs out, the rest of this method still runs
        // and registers the observers.
        checkUserType(); // 检查用户类型，无效时重新登录
        // Each registration here is matched by a removeObserver call in onDestroy; adding an event
        // here without removing it there keeps this activity receiving it after it is destroyed.
        BaseApplication.getInstance().getKvo().registerObserver("hasNewMsg", this);
        BaseApplication.getInstance().getKvo().registerObserver("noNewMsg", this);
        BaseApplication.getInstance().getKvo().registerObserver("StartTask", this);
        BaseApplication.getInstance().getKvo().registerObserver("EndTask", this);
        BaseApplication.getInstance().getKvo().registerObserver("CreateTaskSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("DidEnterForeground", this);
        BaseApplication.getInstance().getKvo().registerObserver("modifyAvatarSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("scanGroupCodeSuccess", this);

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha, halving
        // the memory a cached avatar takes.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        /**
         * 每次进入app都启动个推服务。
         */
        PushManager.getInstance().initialize(BaseApplication.getInstance());
    }

    /**
     * Begins one transaction and keeps it in the field; nothing commits it here, because initView
     * ends in setDefaultFragment, which adds or shows the task fragment on it and commits it.
     */
    @Override
    protected void postOnCreate(Bundle savedInstanceState)
    {
        // 管理应用的fragment，使用FragmentTransaction对fragment进行调用
        manager = getSupportFragmentManager();
        // 使用FragmentTransaction对fragment进行添加、删除、show、hide
        transaction = manager.beginTransaction();

        // When the activity is recreated the fragment manager restores the fragments itself;
        // reading them back by the tags used when adding keeps the fields pointing at them, so
        // they are shown rather than added a second time on top.
        if (savedInstanceState != null)
        {
            // 界面被回收后重建时需要找到对应tag的fragment，避免界面重叠
            this.taskFragment = manager.findFragmentByTag("BaseFragment");
            this.classContainerFragment = (ClassContainerFragment) manager.findFragmentByTag("ClassContainerFragment");
            this.utilFragment = (UtilFragment) manager.findFragmentByTag("UtilFragment");
            this.settingFragment = (SettingFragment) manager.findFragmentByTag("SettingFragment");
            this.changelogFragment = (ChangelogFragment) manager.findFragmentByTag("ChangelogFragment");
            // Only the tags the user's role can have are read: teachers never get the wrong-book
            // or weekly fragment, and other users never get the class-record one.
            if (!user.isTeacher())
            {
                this.myWrongBookFragment = (MyWrongBookFragment) manager.findFragmentByTag("MyWrongBookFragment");
                this.weeklyFragment = (WeeklyFragment) manager.findFragmentByTag("WeeklyFragment");
            }
            else
                this.xClassFragment = (XClassFragment) manager.findFragmentByTag("XClassFragment");
        }

        initView();
    }

    /**
     * 注册事件总线
     */
    @Override
    protected void onStart()
    {
        // Registration in onStart and removal in onStop mean bus events reach this activity only
        // while it is started.
        super.onStart();
        BaseApplication.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        BaseApplication.getInstance().getBus().unregister(this);
    }

    /**
     * Unless the application reports that it is finishing, the activity is not destroyed; its task
     * moves to the background instead, so every call to finish here, including the one after the
     * installer starts, keeps the activity alive.
     */
    @Override
    public void finish()
    {
        if (BaseApplication.getInstance().isFinishing())
            super.finish();
        else
            this.moveTaskToBack(true);
    }

    /**
     * Precondition: xClassFragment must already exist, which holds once the class-record item has
     * been chosen; only the toolbar title changes, the menu is not rebuilt here.
     */
    public void invalidTitleAndMenu()
    {
        toolbar.setTitle(xClassFragment.className);
    }

    /**
     * Builds the toolbar, drawer toggle, drawer header and role-specific drawer items, installs
     * the drawer selection listener, then shows the default fragment and starts the clock-in and
     * message queries.
     */
    private void initView()
    {
        /** 标题栏 */
        setAppSupportActionBar(toolbar, user.isTeacher() ? R.string.main_title_schedule : R.string.main_title_current_task);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Both description strings are the same resource; the overridden callbacks rebuild the
        // options menu whenever the drawer finishes opening or closing.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_title_current_task, R.string.main_title_current_task)
        {

            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                // 完全关闭抽屉后的事件处理
                MainActivity.this.invalidateOptionsMenu();// creates call to
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                // For teachers the points are fetched again on every full opening, so the header
                // shows the latest server value.
                super.onDrawerOpened(drawerView);
                // 完全打开抽屉后的事件处理
                MainActivity.this.invalidateOptionsMenu();// creates call to
                // onPrepareOptionsMenu()
                // 异步查询个人积分信息
                if (user.isTeacher())
                    asyncGetMyPoint();
            }
        };

        // 布局完成后同步抽屉开关图标的状态
        drawerLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted to the drawer's message queue so the toggle syncs its icon after layout,
                // when the drawer's open state is known.
                mActionBarDrawerToggle.syncState();
            }
        });

        // Without this registration the toggle's open and close callbacks above would never run.
        drawerLayout.setDrawerListener(mActionBarDrawerToggle);

        // Inflated with no parent and attached through addHeaderView below; the fields taken from
        // it keep references into this header.
        final View view = LayoutInflater.from(this).inflate(R.layout.header_user_information, null);
        avatarContainer = (CircleImageView) view.findViewById(R.id.imgAvatar);
        txtUsername = (TextView) view.findViewById(R.id.txtUsername);
        TextView txtUserEmail = (TextView) view.findViewById(R.id.txtUserEmail);
        // Both the email and the name text views receive getUserName.
        txtUserEmail.setText(user.getUserName());
        LinearLayout llytPoints = (LinearLayout) view.findViewById(R.id.llytPoints);
        txtPoints = (TextView) view.findViewById(R.id.txtPoints);

        // 个人信息
        txtUsername.setText(user.getUserName());
        ImageLoader.getInstance().displayImage(user.getUserAvatar(), avatarContainer, options);
        // Teachers can tap the points row to open their point history; for other users the whole
        // row is hidden.
        if (user.isTeacher())
        {
            // 跳转到个人积分历史纪录界面
            view.findViewById(R.id.llytPoints).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gotoActivity(PointHistoryActivity.class);
                }
            });
        }
        else
            llytPoints.setVisibility(View.GONE);

        // 跳转到帐号信息设置，传递积分
        view.findViewById(R.id.navigationHeader).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // Passes the current myPoints, which is still 0 if no points query has finished
                // yet.
                bundle.putInt("points", myPoints);
                MainActivity.this.gotoActivity(SettingActivity.class, bundle);
            }
        });
        navigationView.addHeaderView(view);

        // Drawer items by role: teachers see class records, documents and courses; other users see
        // the wrong-book and weekly items; the reading item is hidden for everyone.
        navigationView.getMenu().findItem(R.id.action_assignment).setTitle(user.isTeacher() ? R.string.main_title_schedule : R.string.main_title_current_task);
        navigationView.getMenu().findItem(R.id.action_wrong_book).setVisible(!user.isTeacher());
        navigationView.getMenu().findItem(R.id.action_ireader).setVisible(false);
        navigationView.getMenu().findItem(R.id.action_xclass).setVisible(user.isTeacher());
        navigationView.getMenu().findItem(R.id.action_weekly).setVisible(user.isTeacher() ? false : true);
        navigationView.getMenu().findItem(R.id.action_docs).setVisible(user.isTeacher());
        navigationView.getMenu().findItem(R.id.action_miccourses).setVisible(user.isTeacher());

        setupDrawerContent(navigationView);

        /**
         * 抽屉菜单的监听器，已创建的Fragment只做显示，不重新创建
         */
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            // Starts at the first menu item, so the first selection unchecks it.
            private MenuItem mPreMenuItem = navigationView.getMenu().getItem(0);

            @Override
            public boolean onNavigationItemSelected(MenuItem item)
            {
                int id = item.getItemId();

                // Items that open another activity leave the checked item unchanged, so the drawer
                // keeps marking the fragment still on screen.
                if (id == R.id.action_docs || id == R.id.action_miccourses || id == R.id.action_ireader)
                {
                    /**
                     * 文档、课程、智能朗读直接跳转页面，不改变选中项
                     */
                }
                else
                {
                    if (mPreMenuItem != null) mPreMenuItem.setChecked(false);
                    item.setChecked(true);
                    mPreMenuItem = item;
                }

                drawerLayout.closeDrawers();

                // Every fragment branch follows the same order: set the title, set viewFlag,
                // rebuild the menu, begin a new transaction, hide all fragments, add or show the
                // chosen one and commit; a new transaction is needed each time because a committed
                // one cannot be committed again.
                switch (item.getItemId())
                {
                    case R.id.action_group: // 我的班级
                        toolbar.setTitle(R.string.main_title_my_group);
                        viewFlag = CLASS_VIEW;
                        invalidateOptionsMenu();
                        transaction = manager.beginTransaction();
                        hideFragments(transaction);
                        if (classContainerFragment == null)
                        {
                            classContainerFragment = new ClassContainerFragment();
                            transaction.add(R.id.container, classContainerFragment, "ClassContainerFragment");
                        }
                        else
                            transaction.show(classContainerFragment);
                        transaction.commit();
                        break;
                    // Uses the same "BaseFragment" tag and the same role rule as
                    // setDefaultFragment, so both paths create the same kind of fragment.
                    case R.id.action_assignment: // 安排/作业通知
                        toolbar.setTitle(user.isTeacher() ? R.string.main_title_schedule : R.string.main_title_current_task);
                        viewFlag = TASK_VIEW;
                        invalidateOptionsMenu();
                        transaction = manager.beginTransaction();
                        hideFragments(transaction);
                        if (taskFragment == null)
                        {
                            if (user.isTeacher()) taskFragment = new AdminTaskFragment();
                            else taskFragment = new TaskFragment();
                            transaction.add(R.id.container, taskFragment, "BaseFragment");
                        }
                        else
                        {
                            transaction.show(taskFragment);
                        }
                        transaction.commit();
                        break;
                    // On first creation the fragment gets a "group" argument of null; on later
                    // choices the title follows the fragment's className when that is not blank.
                    case R.id.action_xclass: // 课堂记录
                        viewFlag = XCLASS_VIEW;
                        toolbar.setTitle(R.string.classroom_record);
                        invalidateOptionsMenu();
                        transaction = manager.beginTransaction();
                        hideFragments(transaction);
                        if (xClassFragment == null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("group", null);
                            xClassFragment = new XClassFragment();
                            xClassFragment.setArguments(bundle);

                            transaction.add(R.id.container, xClassFragment, "XClassFragment");
                        }
                        else
                        {
                            transaction.show(xClassFragment);
                            // A blank className, such as "" or spaces, falls back to the generic
                            // class-record title.
                            if (!StringUtil.isBlank(xClassFragment.className))
                                toolbar.setTitle(xClassFragment.className);
                            else
                                toolbar.setTitle(R.string.classroom_record);
                        }
                        transaction.commit();
                        break;
                    // Documents and courses both open MyDocsActivity, with dataMode 1 and 2;
                    // viewFlag and the shown fragment stay unchanged.
                    case R.id.action_docs: // 我的文档
                        showMyDocs();
                        break;
                    case R.id.action_miccourses: // 我的课程
                        showMyCourses();
                        break;
                    case R.id.action_ireader:
                        gotoActivity(IReaderMainActivity.class);
                        break;
                    case R.id.action_wrong_book: // 错题库
                        viewFlag = WRONG_BOOK_VIEW;
                        toolbar.setTitle(R.string.cuoti);
                        invalidateOptionsMenu();
                        transaction = manager.beginTransaction();
                        hideFragments(transaction);
                        if (myWrongBookFragment == null)
                        {
                            myWrongBookFragment = new MyWrongBookFragment();
                            transaction.add(R.id.container, myWrongBookFragment, "MyWrongBookFragment");
                        }
                        else
                        {
                            transaction.show(myWrongBookFragment);
                        }
                        transaction.commit();
                        break;
                    case R.id.action_weekly: // 周报
                        toolbar.setTitle(R.string.weekly_text);
                        viewFlag = WEEKLY_VIEW;
                        invalidateOptionsMenu();
                        transaction = manager.beginTransaction();
                        hideFragments(transaction);
                        if (weeklyFragment == null)
                        {
                            weeklyFragment = new WeeklyFragment();
                            transaction.add(R.id.container, weeklyFragment, "WeeklyFragment");
                        }
                        else
                        {
                            transaction.show(weeklyFragment);
                        }
                        transaction.commit();
                        break;
                    // Tool, setting and changelog all use OTHER_VIEW, so the toolbar shows no
                    // items for any of them.
                    case R.id.action_util: // 工具
                        toolbar.setTitle(R.string.util_text);
                        viewFlag = OTHER_VIEW;
                        invalidateOptionsMenu();
                        transaction = manager.beginTransaction();
                        hideFragments(transaction);
                        if (utilFragment == null)
                        {
                            utilFragment = new UtilFragment();
                            transaction.add(R.id.container, utilFragment, "UtilFragment");
                        }
                        else
                        {
                            transaction.show(utilFragment);
                        }
                        transaction.commit();
                        break;
                    case R.id.action_setting: // 设置
                        toolbar.setTitle(R.string.setting_text);
                        viewFlag = OTHER_VIEW;
                        invalidateOptionsMenu();
                        transaction = manager.beginTransaction();
                        hideFragments(transaction);
                        if (settingFragment == null)
                        {
                            settingFragment = new SettingFragment();
                            transaction.add(R.id.container, settingFragment, "SettingFragment");
                        }
                        else
                        {
                            transaction.show(settingFragment);
                        }
                        transaction.commit();
                        break;

                    case R.id.action_changelog:
                        toolbar.setTitle(R.string.main_title_update_record);
                        viewFlag = OTHER_VIEW;
                        invalidateOptionsMenu();
                        transaction = manager.beginTransaction();
                        hideFragments(transaction);
                        if (changelogFragment == null)
                        {
                            changelogFragment = new ChangelogFragment();
                            transaction.add(R.id.container, changelogFragment, "ChangelogFragment");
                        }
                        else transaction.show(changelogFragment);
                        transaction.commit();
                        break;

                    // Logging out first passes each stored schedule to AlarmUtil.setReminder with
                    // false, to cancel its reminder, before leaving the session; an empty list
                    // skips the loop.
                    case R.id.action_exit_login: // 注销
                        // 取消所有提醒
                        if (!BaseApplication.getInstance().getScheduleList().isEmpty())
                        {
                            for (Schedule s : BaseApplication.getInstance().getScheduleList())
                                AlarmUtil.setReminder(MainActivity.this, s, false, "cn.j0.task.alarm.action");
                        }
                        // getInstance is called with this activity before the static loginOut
                        // call.
                        LoginUtil.getInstance(MainActivity.this);
                        LoginUtil.loginOut();
                        break;
                }
                // Returns true for every item, including ones that match no case.
                return true;
            }
        });

        // The drawer opens by itself only on first login; clearing the flag stops later launches
        // from doing it again.
        if (Session.getInstance().isFirstLogin())
        {
            drawerLayout.openDrawer(GravityCompat.START);
            if (user.isTeacher()) asyncGetMyPoint();

            Session.getInstance().setFirstLogin(false);
        }

        // Commits the transaction begun in postOnCreate.
        setDefaultFragment();

        // Only teachers query clock-in state, matching the sign-in item that only they can see.
        if (user.isTeacher())
            getClockinStatus();
        // Runs on every creation and again on each DidEnterForeground event.
        asyncCheckNewMessage();
    }

    /**
     * 查询有没有未读的收到的消息，通过 hasNewMsg 事件（1 有，0 没有）更新消息按钮
     */
    private void asyncCheckNewMessage()
    {
        // Queries unread received messages for this user and fires hasNewMsg with 1 when the
        // parsed list is non-null, otherwise 0.
        GroupApi.getInstance().getMessage(cn.j0.task.dao.bean.Message.READ_FLAG_NO, 1, cn.j0.task.dao.bean.Message.MESSAGE_TYPE_GET, user.getUuid(), new FastJsonCallback(this)
        {
            @Override
            public void success(JSONObject jsonObject)
            {
                // Any status other than 200 fires nothing, so the message icon keeps its last
                // state.
                if (jsonObject.getIntValue("status") == 200)
                {
                    java.util.List<cn.j0.task.dao.bean.Message> list = cn.j0.task.dao.bean.Message.messageFormJSONObject(jsonObject);
                    BaseApplication.getInstance().getKvo().fire("hasNewMsg", list == null ? 0 : 1);
                }
            }
        });
    }

    /**
     * Called only for teachers, on first login and each time the drawer opens; on status 200 it
     * stores and shows the points, otherwise it shows the formatted server message.
     */
    private void asyncGetMyPoint()
    {
        GroupApi.getInstance().getMyPoint(user.getUuid(), new FastJsonCallback(this)
        {
            @Override
            public void success(JSONObject jsonObject)
            {
                // getInteger yields a boxed Integer that is unboxed into status here.
                int status = jsonObject.getInteger("status");
                if (status == 200)
                {
                    myPoints = jsonObject.getIntValue("point");
                    txtPoints.setText(String.valueOf(myPoints));
                }
                else
                    showToastText(AppUtil.getFormatMessage(status, jsonObject.getString("message")));
            }
        });
    }

    /**
     * A clockInStatus of 0 means not yet clocked in and any other value means clocked in; the menu
     * is rebuilt so the sign-in item follows the new state.
     */
    private void getClockinStatus()
    {
        GroupApi.getInstance().clockinStatus(user.getUuid(), new FastJsonCallback(this)
        {
            @Override
            public void success(JSONObject jsonObject)
            {
                // Unlike the other callbacks here, this one calls the superclass success before
                // reading the reply.
                super.success(jsonObject);
                int status = jsonObject.getInteger("status");
                if (status == 200)
                {
                    int clockinstatus = jsonObject.getIntValue("clockInStatus");
                    if (clockinstatus == 0) hasClockined = false;
                    else hasClockined = true;
                    /**
                     * 签到按钮是否显示取决于{@link #onCreateOptionsMenu(Menu)}
                     */
                    invalidateOptionsMenu();
                }
                else
                {
                    showToastText(AppUtil.getFormatMessage(status, jsonObject.getString("message")));
                }
            }
        });
    }

    private void clockin()
    {
        // The loading dialog opens before the request and is closed as the first step of the
        // success callback.
        showLoadingDialog();
        GroupApi.getInstance().clockin(user.getUuid(), new FastJsonCallback(this)
        {
            @Override
            public void success(JSONObject jsonObject)
            {
                closeLoadingDialog();
                int status = jsonObject.getInteger("status");
                if (status == 200)
                {
                    int thisPoint = jsonObject.getIntValue("thisPoint");
                    hasClockined = true;
                    invalidateOptionsMenu();
                    // The points earned by this clock-in are inserted into the success text, for
                    // example 5 points into its format placeholder.
                    showToastText(String.format(getString(R.string.clockin_success_hiht_text), thisPoint));
                }
                else
                    showToastText(AppUtil.getFormatMessage(status, jsonObject.getString("message")));
            }
        });
    }

    /**
     * 设置抽屉上菜单点击后的的事件
     *
     * @param navigationView 抽屉视图
     */

    private void setupDrawerContent(NavigationView navigationView)
    {
        // Marks the chosen item as checked and closes the drawer.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    /**
     * Hides every fragment created so far so only the one shown afterwards is visible; a new
     * fragment field must be added here too, or it stays visible under the next choice.
     */
    private void hideFragments(FragmentTransaction transaction)
    {
        if (taskFragment != null) transaction.hide(taskFragment);
        if (classContainerFragment != null) transaction.hide(classContainerFragment);
        if (xClassFragment != null) transaction.hide(xClassFragment);
        if (myWrongBookFragment != null) transaction.hide(myWrongBookFragment);
        if (utilFragment != null) transaction.hide(utilFragment);
        if (settingFragment != null) transaction.hide(settingFragment);
        if (changelogFragment != null) transaction.hide(changelogFragment);
        if (weeklyFragment != null) transaction.hide(weeklyFragment);
    }

    /**
     * Opens the document list with dataMode 1, sliding in from the right.
     */
    private void showMyDocs()
    {
        Intent mopenfile = new Intent(this, MyDocsActivity.class);
        mopenfile.putExtra("dataMode", 1);
        startActivity(mopenfile);
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    /**
     * Opens the same activity as showMyDocs but with dataMode 2.
     */
    private void showMyCourses()
    {
        Intent mopenfile = new Intent(this, MyDocsActivity.class);
        mopenfile.putExtra("dataMode", 2);
        startActivity(mopenfile);
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    /**
     * Accepts only user types 1 and 2; any other value, such as 0 or 3, shows a toast and logs
     * out.
     */
    private void checkUserType()
    {
        if (!(user.getUsertype() == 1 || user.getUsertype() == 2))
        {
            showToastText(R.string.relogin_hiht);
            LoginUtil.getInstance(MainActivity.this);
            LoginUtil.loginOut();
        }
    }

    /**
     * Adds the role-specific task fragment under "BaseFragment" if none was restored, otherwise
     * shows the restored one, then commits the transaction begun in postOnCreate.
     */
    private void setDefaultFragment()
    {
        if (taskFragment == null)
        {
            if (user.isTeacher())
                taskFragment = new AdminTaskFragment();
            else
                taskFragment = new TaskFragment();
            transaction.add(R.id.container, taskFragment, "BaseFragment");
        }
        else
        {
            transaction.show(taskFragment);
        }
        transaction.commit();
    }

    /**
     * Precondition: classContainerFragment must exist, which holds once the class item was chosen,
     * since the add-class item is only visible in CLASS_VIEW.
     */
    public void showJoinGroupWindow()
    {
        classContainerFragment.showJoinGroupWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its icon to the new configuration.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * 根据当前显示的界面设置标题栏菜单项
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The whole menu is inflated every time and then all items not meant for the current
        // viewFlag are hidden; invalidateOptionsMenu runs this again after every view or state
        // change.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The class-record view shows only the filter item.
        if (viewFlag == XCLASS_VIEW)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_filter)
                    item.setVisible(true);
                else
                    item.setVisible(false);
            }
        }
        else if (viewFlag == WRONG_BOOK_VIEW)
        {
            // The wrong-book view shows only the statistics item.
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_statistics)
                    item.setVisible(true);
                else
                    item.setVisible(false);
            }
        }
        else if (viewFlag == TASK_VIEW)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_message)
                {
                    item.setVisible(true);
                    // The message icon reflects hasNewMessage.
                    item.setIcon(hasNewMessage ? R.drawable.icon_task_noti_new : R.drawable.icon_task_noti);
                }
                else if (item.getItemId() == R.id.action_change_calendar)
                {
                    // The cast holds because teachers always get an AdminTaskFragment; its
                    // calendar text becomes the item title.
                    if (user.isTeacher())
                    {
                        item.setVisible(true);
                        if (taskFragment != null)
                            item.setTitle(((AdminTaskFragment) taskFragment).getCalendarString());
                    }
                    else
                        item.setVisible(false);
                }
                else if (item.getItemId() == R.id.action_signin)
                {
                    // The sign-in item shows only for a teacher who has not clocked in yet.
                    if (user.isTeacher())
                    {
                        if (hasClockined)
                            item.setVisible(false);
                        else
                            item.setVisible(true);
                    }
                    else
                        item.setVisible(false);
                }
                else
                    item.setVisible(false);
            }
        }
        else if (viewFlag == CLASS_VIEW)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_add_class)
                {
                    item.setVisible(true);
                    // Teachers see a create-class title, other users a join-class title, on the
                    // same item.
                    if (user.isTeacher())
                        item.setTitle(getString(R.string.group_create_title_bar_txt));
                    else
                        item.setTitle(getString(R.string.group_join_title_bar_txt));
                }
                else
                    item.setVisible(false);
            }
        }
        else if (viewFlag == WEEKLY_VIEW)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_search)
                {
                    item.setVisible(true);
                    // A new query listener is set each time the menu is built; submitting a query
                    // calls asyncGetWeeklies with true and the text, and returning false leaves
                    // the SearchView's default handling in place. WEEKLY_VIEW is set only after
                    // weeklyFragment exists.
                    SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                    {
                        @Override
                        public boolean onQueryTextSubmit(String s)
                        {
                            weeklyFragment.asyncGetWeeklies(true, s);
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String s)
                        {
                            return false;
                        }
                    });
                }
                else
                    item.setVisible(false);
            }
        }
        else
        {
            // Any other view, such as OTHER_VIEW, hides every item.
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                item.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            // The home button opens the drawer.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            // Delegates to xClassFragment, which exists whenever the filter item is visible.
            case R.id.action_filter:
                showSelectGroupDialog();
                return true;
            case R.id.action_statistics:
                gotoActivity(NoteSourceActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center);
                return true;
            case R.id.action_signin: // 签到
                clockin();
                return true;
            // After the fragment changes its calendar, the menu is rebuilt so the item title picks
            // up the new calendar text.
            case R.id.action_change_calendar:
                ((AdminTaskFragment) taskFragment).changeCalendar();
                invalidateOptionsMenu();
                return true;
            case R.id.action_add_class:
                // Teachers go to class creation; other users get the join window.
                if (user.isTeacher())
                    gotoActivity(CreateClassActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center);
                else
                    showJoinGroupWindow();
                return true;
            case R.id.action_message:
                gotoActivity(MessageActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 按班级号加入班级，成功后发出 JoinGroupSuccess(加入的班级)
     */
    private void joinGroup(String groupCode)
    {
        // On status 200 it shows the server message and fires JoinGroupSuccess with the class
        // parsed from "data"; other statuses show the formatted message.
        GroupApi.getInstance().joinGroup(groupCode, user.getUuid(), new FastJsonCallback(this)
        {
            @Override
            public void success(JSONObject jsonObject)
            {
                int status = jsonObject.getInteger("status");
                if (status == 200)
                {
                    showToastText(jsonObject.getString("message"));
                    BaseApplication.getInstance().getKvo().fire("JoinGroupSuccess", cn.j0.task.dao.bean.clazz.Clazz.getClazzFromJsonObject(jsonObject.getJSONObject("data")));
                }
                else
                    showToastText(AppUtil.getFormatMessage(status, jsonObject.getString("message")));
            }
        });
    }

    private void showSelectGroupDialog()
    {
        xClassFragment.showSelectGroupDialog();
    }

    @Override
    public void onEvent(String event, Object... results)
    {
        // hasNewMsg sets the flag only when its value is 1; a value of 0 leaves it unchanged, and
        // only the noNewMsg event clears it.
        if ("hasNewMsg".equals(event))
        {
            // The first result must be an Integer, as asyncCheckNewMessage fires it.
            if ((Integer) results[0] == 1)
            {
                hasNewMessage = true;
                invalidateOptionsMenu();
            }
        }
        else if ("noNewMsg".equals(event))
        {
            hasNewMessage = false;
            invalidateOptionsMenu();
        }
        else if ("StartTask".equals(event) || "EndTask".equals(event))
        {
        }
        else if ("CreateTaskSuccess".equals(event))
        {
        }
        else if ("DidEnterForeground".equals(event))
        {
            asyncCheckNewMessage();
        }
        else if ("modifyAvatarSuccess".equals(event))
        {
            // Reads the avatar address again from the user object fetched in preOnCreate.
            ImageLoader.getInstance().displayImage(user.getUserAvatar(), avatarContainer, options);
        }
        else if ("scanGroupCodeSuccess".equals(event))
        {
            // 扫到的是班级的邀请链接，最后一段是班级号
            String text = results[0].toString();
            // Keeps the text after the last slash, for example "a/b/AB12" gives "AB12"; text
            // without a slash gives lastIndexOf -1, so the whole text is used.
            joinGroup(text.substring(text.lastIndexOf('/') + 1));
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removes exactly the eight registrations made in preOnCreate.
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("hasNewMsg", this);
        BaseApplication.getInstance().getKvo().removeObserver("noNewMsg", this);
        BaseApplication.getInstance().getKvo().removeObserver("StartTask", this);
        BaseApplication.getInstance().getKvo().removeObserver("EndTask", this);
        BaseApplication.getInstance().getKvo().removeObserver("CreateTaskSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("DidEnterForeground", this);
        BaseApplication.getInstance().getKvo().removeObserver("modifyAvatarSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("scanGroupCodeSuccess", this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back-key presses return false without reaching the superclass, so its default back
        // handling is not started from this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) return false;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the app code, device id, version name and device description to the upgrade service;
     * showNoUptodate decides whether an up-to-date answer shows a toast.
     */
    public void checkLastVersion(final boolean showNoUptodate)
    {
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("scode", "TASK_ANDROID");
        bizData.put("deviceid", Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID));
        bizData.put("version", _baseApplication.getAppVersionName());
        // Model and release joined with a space.
        bizData.put("osversion", Build.MODEL + " " + Build.VERSION.RELEASE);
        // 与 TaskFragment 相同：提交到升级地址，应答为 XML，402 表示有新版本
        new AsyncHttpClient().post("http://www.acme.example/software/upgrade.html", new RequestParams(bizData), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Reset before parsing, so a reply that cannot be parsed leaves the flag false.
                _baseApplication.setNewVersion(false);
                try
                {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Entity references in the reply are not expanded.
                    factory.setExpandEntityReferences(false);
                    Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(responseBody)).getDocumentElement();
                    NodeList statusNodes = root.getElementsByTagName("status");
                    // A reply without a status element does nothing, not even the up-to-date
                    // toast.
                    if (statusNodes.getLength() > 0)
                    {
                        if (Integer.parseInt(((Element) statusNodes.item(0)).getAttribute("code")) == 402)
                        {
                            _baseApplication.setNewVersion(true);
                            // A missing element makes item(0) null and throws; the catch below
                            // only prints it, with the new-version flag already set to true.
                            _downloadURL = root.getElementsByTagName("download_url").item(0).getTextContent();
                            _lastVersion = root.getElementsByTagName("last_version").item(0).getTextContent();
                            _isForceUpgrade = root.getElementsByTagName("is_force_upgrade").item(0).getTextContent();
                            // A value of "1" starts the download at once; anything else asks the
                            // user first.
                            if ("1".equals(_isForceUpgrade)) updateApp();
                            else showNewVersion();
                        }
                        else if (showNoUptodate) showNoUpdate();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored; no message is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            }
        });
    }

    /**
     * Download state shared by checkLastVersion, updateApp and DownloadTask; _upgradeFilePath must
     * be set before the task starts because doInBackground writes to it.
     */
    private String _upgradeFilePath;
    private NumberProgressBar _progressBar;
    private DownloadDialog _downloadDialog;
    private String _isForceUpgrade;
    private String _lastVersion;
    private String _downloadURL;
    private DownloadTask _downloadTask;

    /**
     * Downloads the upgrade package; doInBackground runs on a worker thread, while the other
     * callbacks run on the UI thread and may touch the dialog and progress bar.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Used for the power service and for the signature check after download.
         */
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context)
        {
            this.context = context;
        }

        /**
         * Returns a message when the server answers with a status other than 200 or the download
         * fails; a completed download returns null.
         */
        @Override
        protected String doInBackground(String... sUrl)
        {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try
            {
                // Only the first argument is read.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // The server's length, used only to turn bytes written into a percentage.
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(_upgradeFilePath);
                // The stream is copied in 4096-byte chunks.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                int rate = 0;
                while ((count = input.read(data)) != -1)
                {
                    total += count;
                    output.write(data, 0, count);
                    // publishing the progress about every 3 percent
                    if (rate == 0 || (int) ((float) total / (float) fileLength * 100.0f) - 3 > rate)
                    {
                        // rate rises by 3 per publish instead of jumping to the current
                        // percentage, so it can lag behind.
                        rate += 3;
                        publishProgress((int) ((float) total / (float) fileLength * 100.0f));
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return e.toString();
            }
            finally
            {
                // Output closes before input; a failing close is only printed, and the connection
                // is still disconnected.
                try
                {
                    if (output != null) output.close();
                    if (input != null) input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (connection != null) connection.disconnect();
            }
            // Null is the success marker that onPostExecute checks.
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off; it is released in
            // onCancelled or onPostExecute.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            // The maximum is 100 because each progress value is a percentage.
            _progressBar.setMax(100);
            _progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task gets this callback instead of onPostExecute, so the wake lock must
            // be released here too.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result)
        {
            mWakeLock.release();
            // The dialog is dismissed only if it is still showing.
            if (_downloadDialog != null && _downloadDialog.isShowing()) _downloadDialog.dismiss();
            if (result != null)
            {
                showToastText(getString(R.string.upgradefailed));
            }
            else
            {
                Intent intent = new Intent();
                // NEW_TASK together with the APK MIME type hands the file to the package
                // installer, and finish() then moves this task to the back. A file that is not
                // this app's package signed with this app's signatures is deleted instead.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File upgradeFile = new File(_upgradeFilePath);
                // If the file is missing, nothing is installed and no message is shown.
                if (upgradeFile.exists())
                {
                    if (!AppUtil.isSignedByThisApp(context, upgradeFile))
                    {
                        upgradeFile.delete();
                        showToastText(getString(R.string.upgradefailed));
                        return;
                    }
                    intent.setDataAndType(Uri.fromFile(upgradeFile), "application/vnd.android.package-archive");
                    MainActivity.this.startActivity(intent);
                    finish();
                }
            }
        }

    }

    /**
     * Shown only when checkLastVersion was asked to report an up-to-date result.
     */
    private void showNoUpdate()
    {
        showToastText(R.string.uptodate);
    }

    private void showNewVersion()
    {
        // Only the positive button starts the download; the negative one just closes the dialog.
        new MaterialDialog.Builder(this).title(R.string.upgrade_j0).content(R.string.hiht_update).positiveText(R.string.update).negativeText(R.string.no_update).onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
            {
                updateApp();
            }
        }).show();
    }

    /**
     * Shows the progress dialog, builds the target path, clears any earlier file and starts a new
     * DownloadTask with the stored download address.
     */
    private void updateApp()
    {
        _downloadDialog = new DownloadDialog(this).builder().setTitle(getString(R.string.upgrade_j0)).setCanceledOnTouchOutside(false);
        _progressBar = _downloadDialog.getNumberProgressBar();
        // A forced upgrade cannot be dismissed; an optional one can, which cancels the download.
        if ("1".equals(_isForceUpgrade))
        {
            _downloadDialog.setCancelable(false); // 强制更新，不能取消
        }
        else
        {
            _downloadDialog.setCancelable(true);
        }
        _downloadDialog.show();
        // The path ends with task_ plus the last version, for example "task_2.1.apk" inside the
        // temporary folder.
        _upgradeFilePath = SDCardUtil.getInstance(this).path("/J0/Task/Tmp/") + "/" + "task_" + _lastVersion + ".apk";
        File upgradeFile = new File(_upgradeFilePath);
        // An earlier file with the same name is deleted so the download starts from an empty file;
        // otherwise the parent folders are created if absent.
        if (upgradeFile.exists())
            upgradeFile.delete();
        else
        {
            if (!upgradeFile.getParentFile().exists()) upgradeFile.getParentFile().mkdirs();
        }
        // A new task is created on every call, since one AsyncTask can only be executed once.
        _downloadTask = new DownloadTask(this);
        _downloadTask.execute(_downloadURL);
        // The cancel listener is attached after execute; cancel(true) interrupts the worker, and
        // onCancelled then releases the wake lock.
        _downloadDialog.setOnCancelListener(new DownloadDialog.CancelListener()
        {
            @Override
            public void onCancel()
            {
                _downloadTask.cancel(true);
            }
        });
    }

    /**
     * 检查并读取上次崩溃日志（异常信息）
     */
    public void checkCrashLog()
    {
        // Debug builds skip crash reporting entirely.
        if (!BaseApplication.getInstance().isDebug())
        {
            String fileName = "crash.log";
            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String COLLECTION_CRASH_LOG = "J0/Task/Log/";
            // The folder ends with "/" and File.separator adds another, giving a path like
            // ".../J0/Task/Log//crash.log"; File collapses the duplicate separator.
            String crashPath = sdCardPath + "/" + COLLECTION_CRASH_LOG + File.separator + fileName;

            String strCrashLog = "";
            try
            {
                File crashFile = new File(crashPath);
                if (crashFile.exists())
                {
                    FileInputStream stream = new FileInputStream(crashFile);
                    // The buffer is sized by available() and filled by a single read.
                    int size = stream.available();
                    byte[] buffer = new byte[size];
                    stream.read(buffer);
                    stream.close();
                    // The log is decoded as UTF-8 before it is sent.
                    strCrashLog = new String(buffer, "UTF-8");

                    Map<String, String> bizData = new HashMap<String, String>();
                    bizData.put("app_name", "Android示例应用");
                    bizData.put("app_code", "TASK_ANDROID");
                    bizData.put("app_version", _baseApplication.getAppVersionName());
                    // A null uuid is sent as an empty string.
                    bizData.put("user_id", _baseApplication.getCurrentUserUuid() == null ? "" : _baseApplication.getCurrentUserUuid());
                    bizData.put("crash_msg", strCrashLog);
                    // 与 CrashHandler 相同：提交日志，应答 XML 的 status 为 200 时删除本地日志
                    new AsyncHttpClient().post("http://www.app.example/software/submitcrashlog.html", new RequestParams(bizData), new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                        {
                            try
                            {
                                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                factory.setExpandEntityReferences(false);
                                NodeList statusNodes = factory.newDocumentBuilder().parse(new ByteArrayInputStream(responseBody)).getDocumentElement().getElementsByTagName("status");
                                // The local log is deleted only when the reply's status code is
                                // 200; otherwise it stays and is sent again on the next call.
                                if (statusNodes.getLength() > 0 && Integer.parseInt(((Element) statusNodes.item(0)).getAttribute("code")) == 200)
                                    crashFile.delete();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // On failure the log file is kept.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                        {
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
