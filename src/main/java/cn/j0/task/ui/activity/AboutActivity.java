/*
 * Shows the app version on the about screen and handles two buttons: one copies a WeChat account
 * name to the clipboard, the other opens a share dialog. postOnCreate relies on the toolbar and
 * version TextView injected through @ViewInject, and onViewClick routes clicks by view id.
 */
package cn.j0.task.ui.activity;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
  @ViewInject
  ( R.id.txtAppVersion)
  TextView _txtAppVersion;
  @ViewInject
  (R.id.toolbar) private Toolbar toolbar;

  @Override
  protected void preOnCreate() {

  }

  @Override
  protected void postOnCreate(Bundle savedInstanceState) {
    setAppSupportActionBar(toolbar, R.string.about_us);
   
    // The version name is inserted into the about_app_version format string.
    _txtAppVersion.setText(String.format(getString(R.string.about_app_version),
        BaseApplication.getInstance().getAppVersionName()));
  }

  /**
   * 按钮点击
   */
  @OnClick( { R.id.btnWeChat, R.id.btnShare })
  public void onViewClick(View v) {
    switch (v.getId()) {
      case R.id.btnWeChat:{
          copyWeChatNoToClipboard();}
        break;
        case R.id.btnShare:{
            showShare();}
          break;
    }
  }

  /*
   * 分享
   */
  private void showShare() {
    String url = "http://www.app.example/app2/share.html";
    // The share image must be a file on storage, so the logo is kept at a fixed path under
    // /J0/Task/.
    String imagePath = SDCardUtil.getInstance(this).path("/J0/Task/") + "app_logo.png";
    File file = new File(imagePath);
    // The logo is written from the launcher drawable only when missing, so later shares reuse the
    // saved PNG.
    if (!file.exists()) {
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_j0task);
      ImageUtil.getInstance(AboutActivity.this).savePicToSDCard(bitmap, Bitmap.CompressFormat.PNG, file);
    }

    OnekeyShare oks = new OnekeyShare();
    // 关闭sso授权
    oks.disableSSOWhenAuthorize();
    oks.setNotification(R.drawable.ic_launcher_j0task, getString(R.string.app_name));
    oks.setTitle("示例网");
    oks.setTitleUrl(url);
    oks.setText("示例网，以作业为核心，组织一切教学活动。简单易用的界面，跨平台移动客户端支持，帮助您提高教与学的效率\n");
    oks.setImagePath(imagePath);
    oks.setUrl(url);

    oks.setDialogMode();

    oks.show(AboutActivity.this);
  }

  /**
   * 复制微信号到剪贴板
   */
  private void copyWeChatNoToClipboard() {
    String _newPlainText = getString(R.string.J0);

    // Below HONEYCOMB (API 11) only the older android.text.ClipboardManager exists; newer versions
    // set a ClipData as the primary clip.
    int currentversion = android.os.Build.VERSION.SDK_INT;
    if (currentversion < Build.VERSION_CODES.HONEYCOMB) {

      android.text.ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      clip.setText(_newPlainText);
    }
    else {

      android.content.ClipboardManager clip = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      // The same string is used both as the clip label and as the copied text.
      ClipData clipData = ClipData.newPlainText(_newPlainText, _newPlainText);
      clip.setPrimaryClip(clipData);
    }

    // The confirmation appears after either clipboard branch.
    showMessage("微信公众号已经复制到剪贴板,打开微信搜索示例网即可关注我们", "确定");

  }

}
