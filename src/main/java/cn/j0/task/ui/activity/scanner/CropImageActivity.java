/*
 * Shows the image at the path given in the intent inside a crop view. On confirm, the cropped
 * result is written back over that same file as JPEG, an "ImageCutSuccess" notification is fired
 * and the activity closes. Cancel closes it without touching the file.
 */
package cn.j0.task.ui.activity.scanner;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.cut.CropImageView;
import cn.j0.task.utils.ImageUtil;

import java.io.File;

import m.framework.utils.Utils;

/**
 * 照片裁剪页面
 *
 */
@ContentView(R.layout.activity_crop_image)
public class CropImageActivity extends BaseActivity {
	@ViewInject(R.id.cropImageView)
	private CropImageView cropImageView;

	private String path;
	private Bitmap bitmap;

	@Override
	protected void preOnCreate() {
		path = getIntent().getStringExtra("path");// 获取图片路径
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		// Decodes a downsampled bitmap sized to the screen width and to the screen height less 50
		// dp.
		cropImageView.setImageBitmap(ImageUtil.decodeSampledBitmapFromFile(path, screenWidth, screenHeight - Utils.dipToPx(this, 50)));
	}

	@OnClick({ R.id.btn_cancel, R.id.btn_done })
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel:// 取消
				backtoActivity();
				break;
			case R.id.btn_done:// 完成裁剪
				// 获取裁剪后的Bitmap
				bitmap = cropImageView.getCroppedImage();
				File file = new File(path);
				if (file.exists()) {
					// The original is removed first so the cropped image replaces it at the same
					// path that callers already know.
					file.delete();
				}
				// 保存成图片
				ImageUtil.getInstance(this).savePicToSDCard(bitmap, Bitmap.CompressFormat.JPEG, new File(path));
				// 发送通知,裁剪成功
				BaseApplication.getInstance().getKvo().fire("ImageCutSuccess");
				backtoActivity();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cropped bitmap is kept in a field only so it can be recycled here; it stays null if
		// Done was never pressed.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
