/*
 * Shows an about screen hosted by FragmentContainerActivity. onCreateView inflates the layout,
 * binds it with ButterKnife and fills the version label from the application's version name, then
 * onViewCreated gives the action bar an up arrow and a title. The two bound buttons lead either to
 * copying a label string to the clipboard with a toast, or to opening a share dialog. The share
 * dialog needs a launcher-icon PNG on external storage, which is written the first time it is
 * missing. Binding happens in onCreateView and unbinding in onDestroyView, so mAppVersion is only
 * usable while the view exists.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;

public class AboutUsFragment extends Fragment {

    /**
     * Passes null arguments; nothing in the fragment reads any.
     */
    public static void launch(Activity from){
        FragmentContainerActivity.launch(from, AboutUsFragment.class, null);
    }

    @Bind(R.id.txt_app_version)
    TextView mAppVersion ;
    @OnClick(R.id.btn_wechat)
    void wechatClick(){
        copyWeChatNoToClipboard();
    }
    @OnClick(R.id.btn_share)
    void shareClick(){
        showShare();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_about_us, container,false);
        ButterKnife.bind(this, fragmentView);
        mAppVersion.setText(String.format(getString(R.string.about_app_version),
                BaseApplication.getInstance().getAppVersionName()));
        return fragmentView ;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the host to be a FragmentContainerActivity with a support action bar, which
        // launch provides; the cast and the title calls depend on it.
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle("关于我们");
        setHasOptionsMenu(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound mAppVersion field so it isn't kept once the view is gone; binding runs
        // again in the next onCreateView.
        ButterKnife.unbind(this);
    }

    /**
     * 分享应用：先确保本地存在应用图标，再打开分享对话框
     */
    private void showShare() {
        String linkUrl = "http://www.taskapp.example/app2/share.html";
        String imgPath = SDCardUtil.getInstance(getActivity()).path("/J0/Task/") + "app_logo.png";
        File file = new File(imgPath);
        // The icon PNG is written only when missing, so repeat shares reuse it; setImagePath below
        // points the share at this same path.
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_j0task);
            ImageUtil.getInstance(getActivity()).savePicToSDCard(bitmap,Bitmap.CompressFormat.PNG,file);
        }

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setNotification(R.drawable.ic_launcher_j0task, getString(R.string.app_name));
        oks.setTitle(getString(R.string.J0));
        oks.setTitleUrl(linkUrl);
        // 分享文本
        oks.setText(getString(R.string.app_share_content));
        // imagePath是图片的本地路径
        oks.setImagePath(imgPath);
        oks.setUrl(linkUrl);
        // 启动分享GUI
        oks.setDialogMode();
        oks.show(getActivity());
    }

    private void copyWeChatNoToClipboard() {
        String label = getString(R.string.J0);
        // Before Honeycomb only the text clipboard exists; later versions set a ClipData whose
        // label and text are both the J0 string.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(label);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, label);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(getActivity(), getString(R.string.copy_hiht), Toast.LENGTH_SHORT).show();
    }

}
