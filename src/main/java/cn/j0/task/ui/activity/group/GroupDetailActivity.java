/*
 * Shows one class passed in the launching Intent and routes the user from it to roll call,
 * evaluation, QR code, import, sharing, the file lists, or to leaving, dismissing or closing the
 * class. preOnCreate reads the serialized Clazz and the isExecutor flag before any view is filled,
 * and postOnCreate uses both to build the header and hide the four teacher-only rows for
 * non-executors. All clicks go through onViewClick, which either starts another activity with a
 * Bundle of extras or opens a confirmation dialog whose positive button calls GroupApi. A
 * successful leave or close fires an event on the application's Kvo, returns to MainActivity and
 * finishes this screen.
 */
package cn.j0.task.ui.activity.group;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.ZxingActivity;
import cn.j0.task.ui.activity.rollandeval.CallTheRollActivity;
import cn.j0.task.ui.activity.rollandeval.EvalActivity;
import cn.j0.task.ui.widgets.CloseGroupDialog;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.Button;

import java.io.File;

@ContentView(R.layout.activity_group_detail)
public class GroupDetailActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)private Toolbar toolbar;

    @ViewInject(R.id.rlytRoll)private RelativeLayout rlytRoll;
    @ViewInject(R.id.rlytEval)private RelativeLayout rlytEval;
    @ViewInject(R.id.rlytQRCode)private RelativeLayout rlytQRCode;
    @ViewInject(R.id.rlytImport)private RelativeLayout rlytImport;
    @ViewInject(R.id.rlytShare)private RelativeLayout rlytShare;
    @ViewInject(R.id.btnDeleteOrExitGroup)private Button btnDeleteOrExitGroup;

    @ViewInject(R.id.llytPic)private LinearLayout llytPic;
    @ViewInject(R.id.llytDoc)private LinearLayout llytDoc;
    @ViewInject(R.id.llytWeiKe)private LinearLayout llytWeiKe;

    /**
     * Class shown on this screen, read from the "group" extra in preOnCreate; every later method
     * dereferences it, so the launching Intent must carry a Clazz.
     */
    private Clazz group;
    /**
     * Taken from the "isExecutor" extra, defaulting to false; it switches the bottom button text,
     * hides the teacher rows, picks the dialog texts, and decides whether the delete button offers
     * the dismiss/close choice or only quitting.
     */
    private boolean isExecutor;

    /**
     * Options for the header cover: cached in memory and on disk, decoded as RGB_565, which uses
     * two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    @Override
    protected void preOnCreate() {
        // preOnCreate runs before postOnCreate, so group and isExecutor are ready by the time the
        // header and rows are set up.
        group = (Clazz) getIntent().getSerializableExtra("group");
        isExecutor = getIntent().getBooleanExtra("isExecutor", false);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.groupinfo);
        // Loads the class cover asynchronously into the round header image using the shared
        // options.
        ImageLoader.getInstance().displayImage(group.getClassCover(), (CircleImageView) findViewById(R.id.imgViewHead), options);

        ((TextView) findViewById(R.id.txtGroupName)).setText(group.getClassName());
        ((TextView) findViewById(R.id.txtGroupCode)).setText("@" + group.getClassCode());
        if (isExecutor) { // 任务执行者
            btnDeleteOrExitGroup.setText(getString(R.string.group_tip_btn_text));
        } else {
            // Non-executors keep only sharing and the file rows; the four teacher rows are set to
            // GONE so they take no space in the layout.
            btnDeleteOrExitGroup.setText(getString(R.string.group_tip_quit_title));
            rlytRoll.setVisibility(View.GONE);
            rlytEval.setVisibility(View.GONE);
            rlytQRCode.setVisibility(View.GONE);
            rlytImport.setVisibility(View.GONE);
        }

        // Must run after the visibility changes above, because setItemBackground skips any row
        // that is not VISIBLE, so hidden rows get no ripple wrapper.
        setItemBackground(llytDoc, llytPic, llytWeiKe, rlytRoll, rlytEval, rlytQRCode, rlytImport, rlytShare);
    }

    /**
     * Wraps each visible row in a MaterialRippleLayout so touches show a semi-transparent grey
     * ripple over it; called once from postOnCreate.
     */
    private void setItemBackground(ViewGroup... list) {
        for (ViewGroup v : list) {
            if (v.getVisibility() == View.VISIBLE)
                MaterialRippleLayout.on(v).rippleOverlay(true).rippleAlpha(0.2f).rippleColor(0xff585858).rippleHover(true).create();
        }
    }

    /**
     * One handler for all nine clickable views; each branch fills a fresh Bundle with its own
     * extras before navigating.
     */
    @OnClick({
            R.id.btnDeleteOrExitGroup,
            R.id.rlytRoll,
            R.id.rlytEval,
            R.id.rlytQRCode,
            R.id.rlytImport,
            R.id.rlytShare,
            R.id.llytPic,
            R.id.llytDoc,
            R.id.llytWeiKe
    })
    public void onViewClick(View view) {

        Bundle bundle = new Bundle();
        switch (view.getId()) {
            // Roll call, evaluation and import screens all receive only the class id under
            // "classId".
            case R.id.rlytRoll: // 点名
                bundle.putString("classId", group.getClassId());
                gotoActivity(CallTheRollActivity.class, bundle);
                break;
            case R.id.rlytEval: // 评教
                bundle.putString("classId", group.getClassId());
                gotoActivity(EvalActivity.class, bundle);
                break;
            case R.id.rlytQRCode: // 二维码
                // The QR screen receives the whole serialized Clazz instead of the id.
                bundle.putSerializable("group", group);
                gotoActivity(ZxingActivity.class, bundle);
                break;
            case R.id.rlytImport: 
                bundle.putString("classId", group.getClassId());
                gotoActivity(CreateClassSuccessActivity.class, bundle);
                break;
            case R.id.rlytShare:
                StringBuilder sBuilder = new StringBuilder();
                // Builds HTML share text from the first string resource, an anchor to the join
                // page ending in the class code, and the second resource; showShare later fills
                // its format placeholders with class name and code.
                sBuilder.append(getString(R.string.group_add_member_share_txt1))
                .append("<a href=\"http://www.classtask.example/join/" + group.getClassCode() + "\">")
                .append("link")
                .append("</a>")
                .append(getString(R.string.group_add_member_share_txt2));
                showShare(sBuilder.toString());
              break;
            // Executors get a CloseGroupDialog choosing between dismissing and closing; everyone
            // else goes straight to the quit confirmation.
            case R.id.btnDeleteOrExitGroup: // 删除/退出群组
                if (isExecutor) {
                    new CloseGroupDialog(this).setOnItemClickListener(new CloseGroupDialog.OnItemClickListener() {

                        @Override
                        public void onItemClick(View view) {

                            switch (view.getId()) {
                                // Dismissing reuses the quit flow, whose texts switch to the
                                // executor wording because isExecutor is true here.
                                case R.id.btnDismissGroup:
                                    dismissOrExitGroup();
                                    break;

                                case R.id.btnCloseGroup:
                                    closeGroup();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    dismissOrExitGroup();
                }
                break;
             
             // The three file rows open the same ClassFileActivity and differ only in the int
             // passed to gotoGroupFile.
             case R.id.llytPic:
            	 gotoGroupFile(14);
            	 break;
             
             case R.id.llytDoc:
            	 gotoGroupFile(13);
            	 break;
            	 
             case R.id.llytWeiKe:
            	 gotoGroupFile(15);
            	 break;
            		
             default:
                break;
        }
    }

    /**
     * 关闭班级(未结束的班级)
     */
    private void closeGroup() {
        // Confirms first, then calls GroupApi.closeGroup with the class id, 0 and the current
        // user's uuid; UnusedClassActivity calls the same method with 1 to recover a class.
        new MaterialDialog.Builder(this)
                .title(R.string.group_tip_colse_title)
                .content(R.string.close_group_hiht)
                .positiveText(R.string.group_tip_close_btn_ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // The loading dialog stays up until either callback closes it, so both
                        // success and error must call closeLoadingDialog.
                        showLoadingDialog();

                        User user = Session.getInstance().getCurrentUser();
                        GroupApi.getInstance().closeGroup(group.getClassId(), 0, user.getUuid(), new FastJsonCallback(GroupDetailActivity.this) {

                            @Override
                            public void success(JSONObject response) {
                                closeLoadingDialog();

                                // Notifies Kvo listeners registered under CloseGroupSuccess, then
                                // returns to MainActivity with a slide animation and finishes this
                                // activity so Back cannot reopen the closed class.
                                BaseApplication.getInstance().getKvo().fire("CloseGroupSuccess");
                                gotoActivity(MainActivity.class, R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
                                finish();
                            }

                            @Override
                            public void error(Throwable error) {
                                closeLoadingDialog();

                                showToastText(isExecutor ? R.string.group_tip_delete_error : R.string.group_tip_quit_error);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Same confirm-then-request flow as closeGroup but calls quitGroup with the user's uuid and
     * class id; title, body and button text switch on isExecutor, so one method serves both
     * dismissing as executor and quitting as member.
     */
    private void dismissOrExitGroup() {
        new MaterialDialog.Builder(this)
                .title(isExecutor ? R.string.group_tip_delete_title : R.string.group_tip_quit_title)
                .content(isExecutor ? R.string.dismiss_group_hiht : R.string.exit_group_hiht)
                .positiveText(isExecutor ? R.string.group_tip_delete_btn_ok : R.string.group_tip_quit_btn_ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        showLoadingDialog();

                        User user = Session.getInstance().getCurrentUser();
                        GroupApi.getInstance().quitGroup(user.getUuid(), group.getClassId(), new FastJsonCallback(GroupDetailActivity.this) {

                            @Override
                            public void success(JSONObject response) {
                                closeLoadingDialog();

                                // DeleteGroupSuccess is fired for both dismiss and quit, since
                                // both go through this callback.
                                BaseApplication.getInstance().getKvo().fire("DeleteGroupSuccess");
                                gotoActivity(MainActivity.class, R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
                                finish();
                            }

                            @Override
                            public void error(Throwable error) {
                                closeLoadingDialog();

                                showToastText(isExecutor ? R.string.group_tip_delete_error : R.string.group_tip_quit_error);
                            }
                        });
                    }
                })
                .show();
    }
    
    
    /**
     * Opens ClassFileActivity with the given type under "type" and the class id under "classId".
     */
    private void gotoGroupFile(int type){
    	
    	final Bundle bundle=new Bundle();
    	bundle.putInt("type", type);
    	bundle.putString("classId", group.getClassId());
    	gotoActivity(ClassFileActivity.class, bundle);
    }
    
   
    
    /**
     * Opens the share dialog with an invitation; content is the HTML format string built in
     * onViewClick.
     */
    private void showShare(String content) {
    	String url="http://www.classtask.example/join/" + group.getClassCode();
    	
        // The share needs a local image file, so the launcher icon is written once as PNG into the
        // app's SD card folder and reused on later shares when the file already exists.
        String imagePath = SDCardUtil.getInstance(this).path("/ClassTask/Task/") + "app_logo.png";
        if(!new File(imagePath).exists())
    	ImageUtil.getInstance(GroupDetailActivity.this).savePicToSDCard(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_j0task), Bitmap.CompressFormat.PNG, new File(imagePath));
        
        // The text is produced by formatting content with the class name then the class code, and
        // Html.fromHtml turns the markup into plain text; title link and url both point at the
        // same join link.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize(); 
        
		// 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher_j0task, getString(R.string.app_name));
		// title标题
        oks.setTitle(getString(R.string.invite_from_J0_text));
		// titleUrl 跳转链接
        oks.setTitleUrl(url);
		// text是分享文本
        oks.setText(Html.fromHtml(String.format(content,group.getClassName(),group.getClassCode())).toString());
		// imagePath是图片的本地路径
        oks.setImagePath(imagePath);
        oks.setUrl(url);
        oks.setDialogMode();
        // The share UI opens from this activity in dialog mode.
        oks.show(this);
    }
    
    
}
