/*
 * Screen shown after a class is created. It offers a link to the import guide, a button that only
 * shows a toast, and a dialog for entering a group code. onInput rejects a blank code. Otherwise
 * importGroup sends the code with this class's id and the session user's uuid to
 * GroupApi.importGroup and shows a toast with the outcome.
 */
package cn.j0.task.ui.activity.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

/**
 * 创建班级成功
 */
@ContentView(R.layout.activity_create_group_success)
public class CreateClassSuccessActivity extends BaseActivity {

    private int classId;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * Integer.parseInt throws on a missing or non-numeric extra, so callers must pass a decimal
     * string.
     */
    @Override
    protected void preOnCreate() {
        // The callers put classId as a String extra (the class id of Clazz).
        classId = Integer.parseInt(getIntent().getStringExtra("classId"));
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.class_name);
    }

    @OnClick({R.id.txtImportMean, R.id.btnGetQQWechat, R.id.btnImport})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.txtImportMean:
                gotoActivity(ImportMeanActivity.class);
                break;
            case R.id.btnGetQQWechat:
                showToastText("QQ 微信");
                break;
            case R.id.btnImport:
                showImportWindow();
                break;
        }
    }

    private void showImportWindow() {
        new MaterialDialog.Builder(this)
                .title(R.string.import_group_member)
                .positiveText(R.string.sure)
                .input(R.string.groupcode, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        String groupCode = charSequence.toString();
                        if (StringUtil.isBlank(groupCode)) {
                            showHintTost(R.string.group_code_empty);
                        } else {
                            importGroup(groupCode);
                        }
                    }
                }).show();
    }

    private void importGroup(String groupCode) {
        showLoadingDialog();
        // The session user is read at call time and must be non-null.
        GroupApi.getInstance().importGroup(groupCode, classId, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {

            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();
                int status = response.getInteger("status");
                // On 200 a success toast is shown. Any other status shows the server message
                // formatted with the status.
                if (status == 200) {
                    showToastText(R.string.import_success);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                closeLoadingDialog();
                // Network or parse failures show a fixed message instead of the one from AppUtil.
                showToastText("请求失败!");
            }
        });
    }
}
