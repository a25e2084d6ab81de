/*
 * Shows the signed-in user's avatar, nickname and login name, and routes each row's click to
 * another screen, a cache wipe or logout. The user comes from Session in onCreate and is cached in
 * mUser; a "ModifyNickNameSuccess" KVO event, registered in onCreate and removed in onDestroy,
 * updates both the label and that cached user. Changing the avatar is a chain: a picker dialog
 * starts the camera (request 2) or the gallery (request 1), onActivityResult sends either image to
 * a 150-pixel crop (request 100), and the cropped bitmap is saved as head.png and uploaded. A
 * successful upload clears the image loader caches, fires "modifyAvatarSuccess" and shows the new
 * bitmap.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.api.UserApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.m.Schedule;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.PointHistoryActivity;
import cn.j0.task.ui.activity.group.UnusedClassActivity;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.ui.widgets.dialog.SelectModifyDialog;
import cn.j0.task.utils.AlarmUtil;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DialogUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.LoginUtil;
import cn.j0.task.utils.SDCardUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Implements KVO.Observer so the application's KVO hub can deliver nickname changes to onEvent.
 */
public class UserInfoFragment extends Fragment implements KVO.Observer {

    @Bind(R.id.img_avatar)
    CircleImageView mImgAvatar;
    @Bind(R.id.txt_nick_name)
    TextView mNickname;
    @Bind(R.id.layout_score)
    RelativeLayout mLayoutScore;
    @Bind(R.id.txt_my_score)
    TextView mScore;

    /**
     * Snapshot of the session user taken in onCreate; onCreateView reads it and onEvent writes the
     * new nickname back into it.
     */
    private User mUser;

    /**
     * Hosts this fragment in FragmentContainerActivity with no arguments; onViewCreated casts its
     * activity to that class, so it must be opened this way.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.launch(from, UserInfoFragment.class, null);
    }

    @OnClick(R.id.layout_avatar)
    void avatarClick() {
        // 拍照(2)或相册(1)的结果回到 onActivityResult，裁剪后上传
        new SelectModifyDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .setOnItemClickListener(new SelectModifyDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        if (v.getId() == R.id.llytCamera) {
                            // The camera writes its photo to cameraTmpPath/head.png, and case 2 of
                            // onActivityResult crops that same file rather than reading the
                            // returned intent.
                            ImageUtil.getInstance(getActivity()).actionImageCapture(new File(cameraTmpPath, HEAD_FILE_NAME), UserInfoFragment.this, 2);
                        } else if (v.getId() == R.id.llytPhoto) {
                            ImageUtil.getInstance(getActivity()).actionPick(UserInfoFragment.this, 1);
                        }
                    }
                }).show();
    }

    @OnClick(R.id.layout_nickname)
    void nicknameClick() {
        // Passes the current name, which onEvent keeps up to date after an earlier rename.
        ModifyNicknameFragment.launch(getActivity(), mUser.getUserName());
    }

    @OnClick(R.id.layout_score)
    void scoreClick() {
        PointHistoryActivity.launch(getActivity());
    }

    @OnClick(R.id.txt_close_classes)
    void closeClassesClick() {
        UnusedClassActivity.launch(getActivity());
    }

    @OnClick(R.id.txt_clear_cache)
    void clearCacheClick() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // Memory and disk image caches are cleared whatever happens; the toast appears only when
        // cleanUpDir reports success. The "/J0/Task/" tree also contains the "Cache" and "Camera"
        // paths used for the avatar files.
        if (FileUtil.cleanUpDir(new File(SDCardUtil.getInstance(getActivity()).path("/J0/Task/")))) {
            Toast.makeText(getActivity(), R.string.clear_success, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.txt_update_log)
    void updateLogClick() {
        ChangelogFragment.launch(getActivity());
    }

    @OnClick(R.id.txt_about_us)
    void aboutUsClick() {
        AboutUsFragment.launch(getActivity());
    }

    @OnClick(R.id.txt_logout)
    void logoutClick() {
        //取消闹钟
        if (!BaseApplication.getInstance().getScheduleList().isEmpty()) {
            for (Schedule schedule : BaseApplication.getInstance().getScheduleList()) {
                AlarmUtil.setReminder(getActivity(), schedule, false, "cn.j0.task.alarm.action");
            }
        }
        //注销用户
        TaskFragment.mInstance.getActivity().finish();
        TaskFragment.mInstance = null;
        // The returned instance is not kept; loginOut is then called statically on LoginUtil.
        LoginUtil.getInstance((BaseActivity) getActivity());
        LoginUtil.loginOut();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with removeObserver in onDestroy, so events follow the
        // fragment's whole life, not just its view's.
        BaseApplication.getInstance().getKvo().registerObserver("ModifyNickNameSuccess", this);
        // onCreateView dereferences mUser without a null check, so a current user must already
        // exist in Session.
        mUser = Session.getInstance().getCurrentUser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Must run before the bound fields mImgAvatar and mNickname are used below.
        ButterKnife.bind(this, root);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, halving
        // memory for the cached avatar.
        ImageLoader.getInstance().displayImage(mUser.getUserAvatar(), mImgAvatar, new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());
        mNickname.setText(mUser.getUserName());
        // txt_user_name is not a bound field, so it is looked up directly; it shows the login name
        // while mNickname shows the user name.
        TextView mTxtUser = (TextView) root.findViewById(R.id.txt_user_name);
        mTxtUser.setText(mUser.getLoginName());
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.user_info_title);
        setHasOptionsMenu(true);
        // The score row is hidden after binding, so its click handler stays attached but cannot be
        // reached.
        mLayoutScore.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the four bound view fields; see the binder's unbind.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("ModifyNickNameSuccess", this);
    }

    @Override
    public void onEvent(String key, Object... args) {
        // args[0] carries the new nickname; updating mUser too makes a later nicknameClick pass
        // the new name.
        if ("ModifyNickNameSuccess".equals(key)) {
            mNickname.setText(args[0].toString());
            mUser.setUserName(args[0].toString());
        }
    }

    private void asyncGetMyPoint() {
        //我的积分
        GroupApi.getInstance().getMyPoint(mUser.getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                int status = response.getInteger("status");
                if (status == 200) {
                    mScore.setText(String.valueOf(response.getIntValue("point")));
                } else {
                    Toast.makeText(getActivity(), AppUtil.getFormatMessage(status, response.getString("message")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
//==============================================modify avatar stuff============================================================

    private static final int AVATAR_REQUEST_CODE = 100;
    /**
     * One file name shared by the camera capture, the saved crop and the upload.
     */
    private final String HEAD_FILE_NAME = "head.png";

    /**
     * cachePath holds the cropped head.png that uploadPic sends; cameraTmpPath holds the raw
     * camera photo.
     */
    private String cachePath = SDCardUtil.getInstance(getActivity()).path("/J0/Task/Cache/");
    private String cameraTmpPath = SDCardUtil.getInstance(getActivity()).path("/J0/Task/Camera/");
    /**
     * Kept from the crop result so a successful upload can display it without reloading from disk.
     */
    private Bitmap head;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 如果是直接从相册获取
            case 1:
                if (data != null) {
                    if (data.getData() != null) {
                        // Crops to 150 pixels and returns under AVATAR_REQUEST_CODE (100), which
                        // the third case handles.
                        ImageUtil.getInstance(getActivity()).cropPhoto(this, data.getData(), 150, AVATAR_REQUEST_CODE);
                    }
                }
                break;
            // 如果是调用相机拍照时
            case 2:
                // The camera result is checked by result code because its photo is read from the
                // file, not from the intent.
                if (resultCode == Activity.RESULT_OK) {
                    ImageUtil.getInstance(getActivity()).cropPhoto(this, new File(cameraTmpPath, HEAD_FILE_NAME), 150, AVATAR_REQUEST_CODE);
                }
                break;
            // 取得裁剪后的图片
            case AVATAR_REQUEST_CODE:
                if (data != null && data.getExtras() != null) {
                    // The crop returns its bitmap in the "data" extra; a missing bitmap stops the
                    // flow without saving or uploading.
                    head = data.getExtras().getParcelable("data");
                    if (head != null) { //保存图片
                        // Saving must finish before uploadPic, which reads the same
                        // cachePath/head.png file.
                        ImageUtil.getInstance(getActivity()).savePicToSDCard(head, Bitmap.CompressFormat.PNG, new File(cachePath, HEAD_FILE_NAME));
                        uploadPic();  //上传数据
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传数据
     */
    private void uploadPic() {

        // The loading dialog is closed in both success and error callbacks.
        DialogUtil.showLoadDialog(getActivity(), getString(R.string.loading_txt));

        File file = new File(cachePath, HEAD_FILE_NAME);
        // Takes the uuid from Session directly rather than from mUser.
        User user = Session.getInstance().getCurrentUser();
        UserApi.getInstance().modifyavatar(user.getUuid(), file, new FastJsonCallback(getActivity()) {

            @Override
            public void success(JSONObject response) {
                DialogUtil.closeDialog();
                int status = response.getInteger("status");
                // Clearing both caches makes cached images of the avatar URL load again, and the
                // fired event lets other observers refresh theirs.
                if (status == 200) {
                    //刷新手机存储的头像
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    BaseApplication.getInstance().getKvo().fire("modifyAvatarSuccess");
                    mImgAvatar.setImageBitmap(head);
                } else {
                    Toast.makeText(getActivity(), AppUtil.getFormatMessage(status, response.getString("message")),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Throwable error) {
                DialogUtil.closeDialog();
                // Network or parse failures show a message built from the throwable instead of a
                // server status.
                Toast.makeText(getActivity(), AppUtil.getResponseErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
