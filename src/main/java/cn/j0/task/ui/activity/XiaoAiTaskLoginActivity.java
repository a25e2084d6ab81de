/*
 * Login screen that checks the typed user name and password and also acts as the ShareSDK listener
 * for third-party sign-in. Platform callbacks for the user-info action are posted to a Handler as
 * messages, so the UI work in handleMessage runs on the thread that created the Handler rather
 * than the callback's thread. On a completed sign-in, handleMessage picks the display name and
 * avatar URL out of the response map according to the platform name. It then hands them to
 * submitUserInformation, which downloads the avatar into a cache folder in an AsyncTask and shows
 * a toast if no file arrived. The Back key calls LoginUtil.exit.
 */
package cn.j0.task.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.DialogUtil;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.LoginUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.j0.task.utils.StringUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.util.HashMap;

@ContentView(R.layout.activity_login_xiaoai_task)
public class XiaoAiTaskLoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
    @ViewInject(R.id.edtUserName)
    EditText _edtUserName;
    @ViewInject(R.id.edtPassword)
    EditText _edtPassword;

    /**
     * Created in postOnCreate with this activity as its callback, so it must exist before any
     * platform callback posts to it.
     */
    private Handler handler;
    private Platform platform;

    /**
     * The three message codes are posted by the listener methods, but handleMessage has no case
     * for MSG_AUTH_CANCEL, so a cancel has no visible effect.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    @Override
    protected void preOnCreate() {
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        handler = new Handler(this);
    }

    @OnClick({R.id.btnLogin})
    public void onViewClick(View v){
        switch (v.getId()){
            case R.id.btnLogin:
                login();
                break;
        }
    }

    /**
     * The name is checked with isBlank and the password with isEmpty, so a password made only of
     * spaces passes. Only when both checks pass is the logging-in dialog shown.
     */
    private void login() {
        String userName = _edtUserName.getText().toString();
        String password = _edtPassword.getText().toString();

        if (StringUtil.isBlank(userName)) {
            showTopHintTost(R.string.login_name_blank_msg);
        } else if (StringUtil.isEmpty(password)) {
            showTopHintTost(R.string.login_password_blank_msg);
        } else {
            DialogUtil.showLoginDialog(this, getString(R.string.logining));
        }
    }

    /**
     * Only the user-info action is forwarded. The platform name and result map are packed into an
     * Object[] that handleMessage unpacks by position, with 0 as the name and 1 as the map.
     */
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        if(action == Platform.ACTION_USER_INFOR) {
            Message msg = Message.obtain();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[] {platform.getName(), hashMap};
            handler.sendMessage(msg);
        }
    }

    /**
     * The stack trace is printed for every action, but an error message is posted only for the
     * user-info action.
     */
    public void onError(Platform platform, int action, Throwable t) {
        if(action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        t.printStackTrace();
    }

    public void onCancel(Platform platform, int action) {
        if(action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSG_AUTH_ERROR: // 授权错误
                showToastText(R.string.msg_auth_error);
                break;
            case MSG_AUTH_COMPLETE: // 授权完成 获取用户信息
                Object[] objs = (Object[]) msg.obj;
                String platformString = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                // The user id comes from the platform's local ShareSDK database, looked up by
                // name, not from the response map.
                String userId = ShareSDK.getPlatform(platformString).getDb().getUserId();
                String name = null;
                String headUrl = null;
                String platformName = platformString;
                // Only SinaWeibo and QQ fill in name and headUrl, so any other platform leaves
                // them null and submitUserInformation shows the failure toast. A missing key still
                // gives the text "null" through String.valueOf, so the null check there does not
                // catch it.
                if ("SinaWeibo".equals(platformName)) {
                    //微博授权成功
                    name = String.valueOf(res.get("name"));
                    headUrl = String.valueOf(res.get("avatar_large"));
                } else if ("QQ".equals(platformName)) {
                    name = String.valueOf(res.get("nickname"));
                    headUrl = String.valueOf(res.get("figureurl_qq_2"));
                }
                submitUserInformation(userId, name, headUrl, platformName);
                break;
        }
        // Returning false reports the message as not handled to the Handler.
        return false;
    }

    /**
     * If any argument is null, it shows a failure toast and returns before the dialog appears.
     * Otherwise the avatar is saved as head.png in the cache folder, the same path for every
     * sign-in.
     */
    private void submitUserInformation(String userId, String name, String headUrl, final String platformName) {
        if (userId == null || name == null || headUrl == null || platformName == null) {
            showToastText(R.string.get_user_message_failed);
            return;
        }
        DialogUtil.showLoginDialog(this, getString(R.string.logining));

        //下载第三方头像
        String headPath = SDCardUtil.getInstance(this).path("/J0/Task/Cache/");
        final String fileName = headPath + File.separator + "head.png";

        new AsyncTask<Void, Integer, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                ImageUtil.getInstance(XiaoAiTaskLoginActivity.this).downloadPic(XiaoAiTaskLoginActivity.this, headUrl, fileName);
                // The value 1001 serves as a done signal. onProgressUpdate runs on the UI thread,
                // so the toast can be shown there.
                publishProgress(1001);//任务完成
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                if (values[0] == 1001) {
                    //判断图片是否存在
                    File file = new File(fileName);
                    // A missing file or an empty file both count as a failed download.
                    if(!file.exists() || file.length() <= 0 ){
                        //图片不存在
                        showToastText(R.string.not_file);
                    }
                }
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handler;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The LoginUtil instance is obtained with this activity before the static exit call.
            LoginUtil.getInstance(this);
            LoginUtil.exit();
            // For Back, false is returned and super.onKeyDown is not called, so the default Back
            // handling does not run here.
            handler = false;
        } else {
            handler = super.onKeyDown(keyCode, event);
        }

        return handler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
