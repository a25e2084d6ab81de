/*
 * Startup screen. It sets the splash image for the app variant, initialises ShareSDK, makes sure
 * the app's storage directories exist, and then routes the user. A user found in Session goes
 * straight to the task screen through TaskFragment.launch. Without a user the login screen opens
 * after WAIT_TIME with a fade. The back key is swallowed for the whole time this screen is shown.
 */
package cn.j0.task.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.TaskFragment;
import cn.j0.task.utils.SDCardUtil;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;

/**
 * Description: 启动页。
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    /**
     * Variant codes: each selects a splash image in postOnCreate and a login screen in
     * startExperience.
     */
    private final int APP_J0TASK = 1;
    private final int APP_XIAOAI = 2;

    @ViewInject(R.id.imgViewBg)
    private ImageView imgViewBg;

    private int appCode;

    private User user;

    /**
     * Delay in milliseconds before the login screen opens; the signed-in path does not wait.
     */
    private final int WAIT_TIME = 500;

    @Override
    protected void preOnCreate() {
        // Both operands are fixed strings, so this test is false and appCode is set to APP_J0TASK.
        if("j0task".equals("xiaoai")) {
            appCode = APP_XIAOAI;
        } else {
            appCode = APP_J0TASK;
        }
        // A null user here means nobody is signed in and sends startExperience down the login
        // path.
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        if(appCode == APP_J0TASK) {
            imgViewBg.setImageResource(R.drawable.ic_j0task_splash);
        } else if(appCode == APP_XIAOAI) {
            imgViewBg.setImageResource(R.drawable.ic_xiaoai_splash_11);
        }
        // initialize ShareSDK first
        ShareSDK.initSDK(BaseApplication.getInstance().getBaseContext());
        // Directories are created before routing, so later screens can write into paths such as
        // Cache and Camera.
        initDataPath();
        startExperience();
    }

    /**
     * 引导进入
     */
    public void startExperience() {
        if (user == null) {
            //未登录进入登录界面
            if(appCode == APP_J0TASK) {
                gotoNextView(LoginActivity.class);
            } else if(appCode == APP_XIAOAI) {
                gotoNextView(XiaoAiTaskLoginActivity.class);
            }
        } else {
            // 已登录，进入主界面
            BaseApplication.getInstance().setCurrentUserNickName(user.getUserName());
            TaskFragment.launch(this);
            // Finishing at once keeps the splash screen off the back stack.
            finish();
        }
    }

    /**
     * 初始化数据存放路径
     */
    private void initDataPath() {
        String sdcardRootPath = SDCardUtil.getInstance(this).path();
        String[] dirs = new String[] {
                "/J0/Task/",
                "/J0/Task/Cache/",
                "/J0/Task/Tmp/",
                "/J0/Task/Camera/",
                "/J0/Task/Attachment/",
                "/J0/Task/Attachment/Cover/",
                "/J0/Task/Attachment/Video/",
                "/J0/Task/Attachment/Record/",
                "/J0/Task/Attachment/CommentImageCover/",
                "/J0/Task/Attachment/CommentImage/",
                "/J0/Task/ScanSnap/"
        };
        // Each missing directory is created together with any missing parents, and existing ones
        // are left alone, so running this on every start is harmless.
        for(String path : dirs) {
            File dir= new File(sdcardRootPath + path);
            if(!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * 带渐变过度动画的进入Activity
     */
    private void gotoNextView(final Class<? extends Activity> activityClass) {
        // The Handler is made on the main thread, so the switch also runs there after WAIT_TIME.
        // The splash finishes only once the login screen has been started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoActivity(activityClass, R.anim.fadein, R.anim.fadeout);
                finish();
            }
        }, WAIT_TIME);
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed while this screen shows, so the user cannot leave before
        // routing; all other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
