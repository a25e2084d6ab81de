/*
 * Registers a new account from a mobile number or email address and a password, under a role the
 * user picks first. Clicking the teacher or student button stores userType through
 * closeSelectRoleView and swaps the role panel for the register button. register validates the
 * input with checkInput, derives a nickname, and calls UserApi.register. A 200 status logs the
 * returned user in through LoginUtil, and any other status shows the server message. The KVO
 * observer callback and both lifecycle hooks are empty.
 */
package cn.j0.task.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.LoginUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.Button;

/**
 * 注册界面
 *
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements KVO.Observer {

    @ViewInject(R.id.edtUserName)
    private EditText edtUserName;
    @ViewInject(R.id.edtPassword)
    private EditText edtPassword;
    @ViewInject(R.id.edtClass)
    private EditText edtClass;
    @ViewInject(R.id.btnRegister)
    private Button btnRegister;
    @ViewInject(R.id.rlytSelectRole)
    private RelativeLayout rlytSelectRole;

    /**
     * Sent to the server as the userType argument of UserApi.register.
     */
    private static final int USER_TYPE_TEACHER = 1;
    private static final int USER_TYPE_STUDENT = 2;

    /**
     * Stays 0, Java's default for an int field, until one of the role buttons calls
     * closeSelectRoleView.
     */
    private int userType;


    @Override
    protected void preOnCreate() {

    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onEvent(String event, Object... args) {

    }

    @OnClick({R.id.btnRegister, R.id.btnTeacher, R.id.btnStudent})
    public void onClick(View v) {

        switch (v.getId()) {
            // 注册
            case R.id.btnRegister:
                register();
                break;
            case R.id.btnTeacher:
                closeSelectRoleView(USER_TYPE_TEACHER);
                break;
            case R.id.btnStudent:
                closeSelectRoleView(USER_TYPE_STUDENT);
                break;
            default:
                break;
        }
    }

    /**
     * Records the chosen role, hides the role panel and shows the register button, so registering
     * always follows a role choice made through this method.
     */
    private void closeSelectRoleView(int userType) {
        this.userType = userType;
        rlytSelectRole.setVisibility(View.GONE);
        btnRegister.setVisibility(View.VISIBLE);
    }

    /**
     * 调用接口注册
     */
    public void register() {
        String userName = edtUserName.getText().toString();
        String password = edtPassword.getText().toString();
        edtClass.getText().toString().trim();
        // Nothing is sent and no dialog opens unless checkInput accepts both values; checkInput
        // shows its own hint on failure.
        if (checkInput(userName, password)) {
            DialogUtil.showLoginDialog(this, getString(R.string.loading_txt3));
            String nickName;
            if (StringUtil.isEmail(userName)) {
                nickName = userName.substring(0, userName.indexOf("@"));
            } else {
                nickName = userName;
            }
            UserApi.getInstance().register(userName, password, nickName, userType, new FastJsonCallback(this) {
                @Override
                public void success(JSONObject response) {
                    // Closes the loading dialog opened before the request, whatever the status.
                    DialogUtil.closeDialog();
                    int status = response.getIntValue("status");
                    if (status == 200) {
                        // The user is built from the whole response and handed to LoginUtil.
                        // getInstance is called with this activity first, before the static
                        // loginSuccess.
                        User user = User.userFormJSONObject(response);
                        LoginUtil.getInstance(RegisterActivity.this);
                        LoginUtil.loginSuccess(user);
                    } else {
                        // The status code and server message are combined by AppUtil into one
                        // hint.
                        showTopHintTost(AppUtil.getFormatMessage(status, response.getString("message")));
                    }
                }
            });
        }
    }

    /**
     * 检查输入是否符合条件
     */
    public boolean checkInput(String userName, String password) {
        boolean valid = false;
        // The checks run in order and only the first failure is shown. A blank name with a blank
        // password reports only the name, and a non-blank name that is neither a mobile number nor
        // an email fails last.
        if (StringUtil.isBlank(userName)) {
            showTopHintTost(R.string.register_name_blank_msg);
        } else if (StringUtil.isBlank(password)) {
            showTopHintTost(R.string.register_password_blank_msg);
        } else if (!StringUtil.isMobile(userName) && !StringUtil.isEmail(userName)) {
            showTopHintTost(R.string.register_name_error_msg);
        } else {
            valid = true;
        }
        return valid;
    }
}
