/*
 * Lets the signed-in user see and edit their profile: nickname, avatar and, for teachers, a points
 * entry that opens PointHistoryActivity. An avatar change goes through a picker dialog (camera or
 * gallery), cropPhoto, saving the cropped bitmap as head.png under cachePath, and uploadPic. The
 * save menu item calls modifyNickname, which sends a request only when the trimmed name differs
 * from the current one. Both server updates fire a KVO event on success and update this screen's
 * views. The user object is read from Session in preOnCreate and updated in place after a rename.
 */
package cn.j0.task.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.UserApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.ui.widgets.dialog.SelectModifyDialog;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Description: 设置界面。
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    // 头像裁剪请求码
    private static final int AVATAR_REQUEST_CODE = 100;

    /**
     * Kept after cropping so the upload success callback can show the same bitmap in the avatar
     * view.
     */
    private Bitmap head;// 头像Bitmap

    private User user;
    /**
     * Read from the "points" extra, or 0 when the caller passes none; only shown for teachers.
     */
    private int myPoints;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.imgViewAvatar)
    private CircleImageView imgViewAvatar; // 用户头像CricleImage对象
    @ViewInject(R.id.txtNickName)
    private TextView txtNickName; // 用户昵称
    @ViewInject(R.id.edtNickName)
    private EditText edtNickName;
    @ViewInject(R.id.llytPoints)
    private LinearLayout llytPoints;

    /**
     * The same name is used for the camera output in cameraTmpPath and the saved crop in
     * cachePath, in different directories.
     */
    private final String head_file_name = "head.png";// 头像文件名称

    /**
     * Both paths match directories that SplashActivity.initDataPath creates under the SD-card
     * root.
     */
    private String cachePath = SDCardUtil.getInstance(this).path("/J0/Task/Cache/");
    private String cameraTmpPath = SDCardUtil.getInstance(this).path("/J0/Task/Camera/");

    @Override
    protected void preOnCreate() {
        user = Session.getInstance().getCurrentUser();
        myPoints = getIntent().getIntExtra("points", 0);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // The camera temp directory is passed to FileUtil.cleanUpDir before any capture on this
        // screen writes head.png there.
        FileUtil.cleanUpDir(new File(cameraTmpPath));
        setAppSupportActionBar(toolbar, R.string.edit_info);
        // 显示用户名
        txtNickName.setText(user.getUserName());
        ((TextView) findViewById(R.id.txtName)).setText(user.getUserName());
        edtNickName.setText(user.getUserName());
        // Puts the cursor after the last character of the prefilled nickname.
        edtNickName.setSelection(user.getUserName().length());
        // 头像初始化
        ImageLoader.getInstance().displayImage(
                user.getUserAvatar(),
                imgViewAvatar,
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());
        // Students get no points row; teachers see myPoints and can tap the row to open the
        // history.
        if(!user.isTeacher()){
            llytPoints.setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.txtPoints)).setText(String.valueOf(myPoints));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 填充menu项
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        // The shared one-item menu is relabelled as save.
        menu.getItem(0).setTitle(R.string.save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // 标题栏返回键
                backtoActivity();
                handled = true;
                break;
            case R.id.action_menu:
                // 保存，之后继续交给父类处理
                modifyNickname(edtNickName.getText().toString().trim());
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @OnClick({R.id.rlytAvatar, R.id.llytPoints})
    public void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.rlytAvatar:
                new SelectModifyDialog(this).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setOnItemClickListener(new SelectModifyDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v) {
                                switch (v.getId()) {
                                    case R.id.llytCamera:
                                        // 拍照
                                        ImageUtil.getInstance(SettingActivity.this).actionImageCapture(new File(cameraTmpPath, head_file_name), 2);
                                        break;
                                    case R.id.llytPhoto:
                                        // 从相册选取
                                        ImageUtil.getInstance(SettingActivity.this).actionPick(1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                break;
            case R.id.llytPoints:
                gotoActivity(PointHistoryActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 相册选取头像
            case 1:
                // Gallery results are checked by their data URI only; a cancelled pick arrives
                // with no data and is ignored.
                if (data != null && data.getData() != null) {
                    ImageUtil.getInstance(SettingActivity.this).cropPhoto(data.getData(), 150, 100);
                }
                break;
            // 拍摄图片
            case 2:
                // 裁剪图片
                if (resultCode == RESULT_OK) {
                    ImageUtil.getInstance(SettingActivity.this).cropPhoto(new File(cameraTmpPath, head_file_name), 150, 100);
                }
                break;
            // 头像裁剪标识
            case AVATAR_REQUEST_CODE:
                if (data != null && data.getExtras() != null) {
                    // The cropped image is read from the "data" parcelable extra; nothing happens
                    // if it is missing.
                    head = data.getExtras().getParcelable("data");
                    if (head != null) {
                        // 保存并上传头像
                        ImageUtil.getInstance(SettingActivity.this).savePicToSDCard(head, Bitmap.CompressFormat.PNG, new File(cachePath, head_file_name));
                        uploadPic();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void uploadPic() {
        // 与 UserInfoFragment 的上传相同：上传 cachePath 下的 head.png
        showLoadingDialog();
        // Uploads the file written by savePicToSDCard, not the head bitmap itself.
        UserApi.getInstance().modifyavatar(user.getUuid(), new File(cachePath, head_file_name), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();
                int status = response.getInteger("status");
                if (status == 200) {
                    //刷新手机存储的头像
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    BaseApplication.getInstance().getKvo().fire("modifyAvatarSuccess");
                    imgViewAvatar.setImageBitmap(head);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                closeLoadingDialog();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    /**
     * 去掉左右空格,与之前名称相同不允许更改
     *
     * @param name 名称
     */
    private void modifyNickname(String name) {
        if (StringUtil.isBlank(name)) {
            showErrorHintTost(R.string.nickname_empty);
        } else if (name.equals(user.getUserName())) {
            showToastText(R.string.save_success);
        } else {
            // 与 ModifyNicknameFragment 相同：保存到服务器，再更新 session 并发出 ModifyNickNameSuccess
            showLoadingDialog();
            UserApi.getInstance().modifyNickName(name, user.getUuid(), new FastJsonCallback(this) {
                @Override
                public void success(JSONObject jsonObject) {
                    closeLoadingDialog();
                    int status = jsonObject.getIntValue("status");
                    if (status == 200) {
                        // The shared user object is updated and written to the session before the
                        // event fires, so listeners that read the session see the new name.
                        user.setUserName(name);
                        Session.getInstance().updateUser(user);
                        BaseApplication.getInstance().getKvo().fire("ModifyNickNameSuccess", name);
                        txtNickName.setText(name);
                        ((TextView) findViewById(R.id.txtName)).setText(name);
                        showToastText(R.string.save_success);
                    } else {
                        showToastText(AppUtil.getFormatMessage(status, jsonObject.getString("message")));
                    }
                }

                @Override
                public void error(Throwable error) {
                    closeLoadingDialog();
                    showToastText(AppUtil.getResponseErrorMessage(error));
                }
            });
        }
    }
}
