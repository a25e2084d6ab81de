/*
 * Runs login and logout for the app around one shared singleton that holds the activity last
 * passed to getInstance. The static methods act on instance.mBaseActivity, so getInstance must
 * have been called before loginSuccess, loginOut or exit. Unregistering the GeTui push client is
 * deferred: if logout is offline or the server call fails, the user is saved in Session and the
 * next loginSuccess unregisters them before logging in.
 */
package cn.j0.task.utils;

import android.os.Handler;
import android.os.Message;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GeTuiApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.PushSession;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.activity.LoginActivity;
import cn.j0.task.ui.fragment.TaskFragment;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;

/**
 * 登录工具
 */
public class LoginUtil {

    private static LoginUtil instance;

    private BaseActivity mBaseActivity;

    private LoginUtil() {
    }

    /**
     * The activity is replaced on every call, so the static methods always target the most recent
     * caller.
     */
    public static LoginUtil getInstance(BaseActivity baseActivity) {
        if (instance == null) {
            synchronized (LoginUtil.class) {
                if (instance == null) {
                    instance = new LoginUtil();
                }
            }
        }
        instance.mBaseActivity = baseActivity;
        return instance;
    }

    /**
     * 登录成功调用该方法
     *
     * @param user 用户实体
     */
    public static void loginSuccess(final User user) {
        if (user == null) {
            throw new RuntimeException("登录失败, 用户不能为空");
        }
        final Session session = Session.getInstance();
        final User offlineUser = session.getLogoutOfflineUser();
        final String cid = PushManager.getInstance().getClientid(BaseApplication.getInstance());
        if (offlineUser != null && cid != null) {
            // Login waits for the stale push binding to be removed; on error a toast is shown and
            // doLogin does not run, so the user stays on the current screen.
            GeTuiApi.getInstance().logoutClient(cid, offlineUser.getUuid(), new FastJsonCallback(instance.mBaseActivity) {
                @Override
                public void success(JSONObject object) {
                    session.deleteLogoutOfflineUser(offlineUser);
                    doLogin(user);
                }

                @Override
                public void error(Throwable e) {
                    instance.mBaseActivity.showToastText("程序出错, 请重新安装程序");
                }
            });
        } else {
            doLogin(user);
        }
    }

    /**
     * Saves the user, builds the default menu only when none is stored yet, restarts push, then
     * opens the pending target activity if one was set, otherwise the task screen, and finally
     * closes the calling activity.
     */
    private static void doLogin(User user) {
        Session.getInstance().saveUser(user);
        if (Session.getInstance().getMainMenuList() == null) {
            Session.getInstance().setMainMenuList(AppUtil.getOriginalMainMenuList(user.isTeacher()));
        }
        PushManager.getInstance().initialize(BaseApplication.getInstance());
        Class toActivity = BaseApplication.getInstance().getToActivity();
        if (toActivity != null) {
            instance.mBaseActivity.gotoActivity(toActivity);
        } else {
            TaskFragment.launch(instance.mBaseActivity);
        }
        instance.mBaseActivity.finish();
    }

    /**
     * 退出登录
     */
    public static void loginOut() {
        BaseApplication.getInstance().setFinishing(true);
        final Session session = Session.getInstance();
        final User user = session.getCurrentUser();
        String cid = PushManager.getInstance().getClientid(BaseApplication.getInstance());
        // When offline, the user is stored so loginSuccess can unregister the push client later.
        if (!CommonUtil.isOnline(BaseApplication.getInstance().getApplicationContext())) {
            // 离线时, 下次登录时再注销
            session.saveLogoutOfflineUser(user);
        } else {
            if (user != null && cid != null) {
                // The call is asynchronous, so the session is cleared below without waiting for
                // its result; only the failure path is handled.
                GeTuiApi.getInstance().logoutClient(cid, user.getUuid(), new FastJsonCallback(instance.mBaseActivity) {
                    @Override
                    public void error(Throwable e) {
                        // 注销用户失败时, 下次登录时再注销
                        session.saveLogoutOfflineUser(user);
                    }
                });
            }
        }
        session.deleteUser(user);
        PushSession.getInstance().clearPushSession();
        instance.mBaseActivity.gotoActivity(LoginActivity.class, R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
        // HomeActivity is left open; any other caller is finished after LoginActivity is started.
        if (!instance.mBaseActivity.getClass().getName().equals(HomeActivity.class.getName())) {
            instance.mBaseActivity.finish();
        }
        PushManager.getInstance().stopService(BaseApplication.getInstance());
    }


    /**
     * True during the two-second window after the first back press; mHandler resets it when
     * message 0 arrives.
     */
    private static boolean _isExit = false;

    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    _isExit = false;
                    break;
            }
        }
    };

    /**
     * Press-twice-to-exit: the first call shows a hint and schedules the reset after 2000 ms; a
     * second call inside that window marks the app as finishing and exits it.
     */
    public static void exit() {
        if (!_isExit) {
            _isExit = true;
            instance.mBaseActivity.showToastText(R.string.exit_hint);
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            BaseApplication application = BaseApplication.getInstance();
            application.setFinishing(true);
            application.exitApplication();
        }
    }
}
