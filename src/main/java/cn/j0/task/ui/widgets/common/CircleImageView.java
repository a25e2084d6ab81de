/*
 * Adds one convenience to the library's circular image view: setImageUrl hands the address to the
 * Universal Image Loader singleton, which loads and sets the picture.
 */
package cn.j0.task.ui.widgets.common;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 圆形头像控件，在 de.hdodenhof 的 CircleImageView 上加了按地址加载图片
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按图片地址异步加载头像（ImageLoader 的默认配置）
     *
     * @param url 图片地址
     */
    public void setImageUrl(String url) {
        // The ImageLoader singleton must be initialised with a configuration before this call, or
        // the library throws.
        ImageLoader.getInstance().displayImage(url, this);
    }
}
