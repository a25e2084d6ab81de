/*
 * Shows one image full screen with pinch zoom. The image comes from an Attachment's local file if
 * it exists, otherwise from its url or cover url, or else from the imageUrl extra; URLs are loaded
 * with Picasso. A PhotoViewAttacher is attached to the image view and refreshed after a successful
 * load.
 */
package cn.j0.task.ui.activity.note;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.StringUtil;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 功能：图片查看界面
 **/
@ContentView(R.layout.activity_info_image)
public class InfoImageActivity extends BaseActivity {
    public static final String BUNDLE_KEY_IMAGE_URL = "imageUrl";
    public static final String BUNDLE_KEY_ATTACHMENT = "attachment";
    @ViewInject(R.id.imgView)
    private ImageView imgView;

    private String imageUrl;

    private Attachment attachment;

    private PhotoViewAttacher mAttacher;

    private boolean isBackgroudWhite;

    @Override
    protected void preOnCreate() {
        imageUrl = getIntent().getStringExtra(BUNDLE_KEY_IMAGE_URL);
        attachment = (Attachment) getIntent().getSerializableExtra(BUNDLE_KEY_ATTACHMENT);
        // Missing extras give a null url and attachment and a non-white background.
        isBackgroudWhite = getIntent().getBooleanExtra("isBackgroudWhite", false);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        if(isBackgroudWhite){
            imgView.setBackgroundColor(0xFFFFFFFF);
        }
        if(attachment != null){
            // An existing local file is decoded directly; a file that fails to decode leaves the
            // view empty. imageUrl is not cleared here, so an imageUrl extra is still loaded over
            // the decoded image.
            if(!StringUtil.isBlank(attachment.getLocalFullFileName()) && new File(attachment.getLocalFullFileName()).exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(attachment.getLocalFullFileName());
                if(bitmap != null){
                    imgView.setImageBitmap(bitmap);
                }
            }else {
                // The attachment's url takes precedence over its cover url, and either one
                // replaces the imageUrl extra; with neither, a toast is shown and the extra, if
                // any, is still used.
                if(!StringUtil.isBlank(attachment.getUrl())){
                    //正常加载
                    imageUrl = attachment.getUrl();
                }else if(!StringUtil.isBlank(attachment.getCoverUrl())){
                    //正常加载
                    imageUrl = attachment.getCoverUrl();
                }else {
                    showToastText("图片不存在");
                }
            }
        }
        if (!TextUtils.isEmpty(imageUrl)){
            Picasso.with(this).load(imageUrl).into(imgView, new Callback() {
                @Override
                public void onSuccess() {
                    // mAttacher is assigned only after the load is started, so the callback checks
                    // for null; update makes the attacher take the newly set image into account.
                    if (mAttacher != null) {
                        mAttacher.update();
                    }
                }

                @Override
                public void onError() {
                }
            });
        }
        // Attached in every case, even when no image was set.
        mAttacher = new PhotoViewAttacher(imgView);
        mAttacher.update();
    }
}
