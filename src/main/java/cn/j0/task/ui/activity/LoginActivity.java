/*
 * Login screen offering username and password login through UserApi and third-party login through
 * ShareSDK with QQ or Sina Weibo. A successful password login hands the parsed User to LoginUtil.
 * ShareSDK callbacks are forwarded as Messages to a Handler created in postOnCreate. Its
 * handleMessage pulls the user id, name and avatar URL for the chosen platform and passes them to
 * submitUserInformation, which downloads the avatar in an AsyncTask. The back key exits through
 * LoginUtil rather than closing only this screen.
 */
package cn.j0.task.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.UserApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DialogUtil;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.LoginUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.j0.task.utils.StringUtil;
import cn.j0.task.utils.tinybus.Bus;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
	@ViewInject(R.id.edtUserName)EditText _edtUserName;
	@ViewInject(R.id.edtPassword)EditText _edtPassword;
	@ViewInject(R.id.txtLoginName)TextView txtLoginName;

	private Bus _bus;
	private Map<String, Integer> map;

	/**
	 * Picks the bind value sent with login: 0 sends an empty string, any other value sends
	 * "miedu".
	 */
	private int index = 0;

	/**
	 * Message codes posted from the ShareSDK callbacks to handler and dispatched in handleMessage.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private Platform platform;
	private Handler handler;

	@Override
	protected void preOnCreate() {}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		// Built with this activity as its callback, so handleMessage runs on the looper of the
		// thread that calls postOnCreate.
		handler = new Handler(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@OnClick({R.id.llytSelectLogin, R.id.btnLogin, R.id.txtNewUser})
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.llytSelectLogin:
				showSelectLoginDialog();
				break;
			case R.id.btnLogin:
				login();
				break;
			case R.id.txtNewUser:
				gotoActivity(RegisterActivity.class);
				break;
		}
	}

	/**
	 * 选择登录
	 */
	private void showSelectLoginDialog(){
		new MaterialDialog.Builder(this).title(R.string.select_login_title)
				.items(R.array.select_login_platform_names)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						// 结果经 onComplete/onError/onCancel 交给 handleMessage
						platform = ShareSDK.getPlatform(which == 0 ? "QQ" : "SinaWeibo");
						// The chosen platform is kept in the field, and this activity is
						// registered as its listener before showUser starts the request.
						platform.setPlatformActionListener(LoginActivity.this);
						platform.showUser(null);
					}
				}).show();
	}

	private void login() {
		String userName = _edtUserName.getText().toString();
		String password = _edtPassword.getText().toString();

		// The user name is checked with isBlank but the password with isEmpty, so a password of
		// only spaces is still sent.
		if (StringUtil.isBlank(userName)) {
			showTopHintTost(R.string.login_name_blank_msg);
		} else if (StringUtil.isEmpty(password)) {
			showTopHintTost(R.string.login_password_blank_msg);
		} else {
			String bind;
			if (index == 0) {
				bind = "";
			} else {
				bind = "miedu";
			}
			DialogUtil.showLoginDialog(this, getString(R.string.logining));
			UserApi.getInstance().login(bind, userName, password, new FastJsonCallback(this) {

				@Override
				public void success(JSONObject response) {
					DialogUtil.closeDialog();
					// Any status other than 200 shows the server message formatted with its status
					// code.
					int status = response.getInteger("status");
					if (status == 200) {
						User user = User.userFormJSONObject(response);
						// LoginUtil.getInstance is called with this activity before the static
						// loginSuccess runs.
						LoginUtil.getInstance(LoginActivity.this);
						LoginUtil.loginSuccess(user);

					} else {
						showTopHintTost(AppUtil.getFormatMessage(status, response.getString("message")));
					}
				}

				@Override
				public void error(Throwable error) {
					DialogUtil.closeDialog();
					showToastText(AppUtil.getResponseErrorMessage(error));
				}
			});
		}
	}


	// action 8: ShareSDK user info request
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only action 8 is forwarded; the platform name and result map are packed into one
		// Object[] in the order handleMessage unpacks them.
		if(action == 8){
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] {platform.getName(), res};
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if(action == 8){
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, not only 8.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if(action == 8){
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_AUTH_CANCEL:
				// A cancelled authorization is ignored without any message.
				break;
			case MSG_AUTH_ERROR:
				showToastText(R.string.msg_auth_error);
				break;
			case MSG_AUTH_COMPLETE:
				Object[] objs = (Object[]) msg.obj;
				String platformString = (String)objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

				String userId = null, name = null, headUrl = null;
				// The user id comes from the platform's local database record, not from the result
				// map.
				userId = ShareSDK.getPlatform(platformString).getDb().getUserId();
				String platformName = platformString;

				// Each platform names its fields differently. String.valueOf turns a missing key
				// into the text "null", so name and headUrl are never null here.
				if ("SinaWeibo".equals(platformName)){
					name = String.valueOf(res.get("name"));
					headUrl = String.valueOf(res.get("avatar_large"));
				} else if ("QQ".equals(platformName)){
					name = String.valueOf(res.get("nickname"));
					headUrl = String.valueOf(res.get("figureurl_qq_2"));
				}
				submitUserInformation(userId, name, headUrl, platformName);
				break;
		}

		// Returning false reports that this callback did not handle the message.
		return false;
	}


	/**
	 * 下载第三方账号头像
	 */
	private void submitUserInformation(String userId, String name, final String headUrl, String platform) {
		// Any null argument, such as a missing user id or a platform other than the two handled,
		// shows a failure toast instead of downloading.
		if (userId != null && name != null && headUrl != null && platform != null) {
            DialogUtil.showLoginDialog(this, getString(R.string.logining));
			final String fileName = SDCardUtil.getInstance(this).path("/J0/Task/Cache/") + File.separator + "head.png";
			new AsyncTask<Void, Integer, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					ImageUtil.getInstance(LoginActivity.this).downloadPic(LoginActivity.this, headUrl, fileName);
					// The value 1001 moves the result check back onto the UI thread once the
					// download call returns.
					publishProgress(1001);
					return  null;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);
					if (values[0] == 1001) {
						DialogUtil.closeDialog();
						File file1 = new File(fileName);
						// A missing or empty file is reported as a toast; the dialog has already
						// been closed either way.
						if (!file1.exists() || file1.length() <= 0) {
							showToastText(R.string.not_file);
						}

					}
				}

			}.execute();



		} else {
			showToastText(R.string.get_user_message_failed);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {   //点击退出按键
			LoginUtil.getInstance(this);
			LoginUtil.exit();

			// super is skipped, so back runs LoginUtil.exit instead of its default handling.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
