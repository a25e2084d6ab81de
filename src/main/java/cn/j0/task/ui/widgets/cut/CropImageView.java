package cn.j0.task.ui.widgets.cut;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片裁剪控件: com.edmodo:cropper 的 CropImageView.
 * setImageBitmap 显示图片, 拖动裁剪框后 getCroppedImage 取得框内的图片.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
