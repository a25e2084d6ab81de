/*
 * Subclasses the library progress bar without adding anything; the three constructors only pass
 * through, so layouts and code in the app use this package name.
 */
package cn.j0.task.ui.widgets.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带百分比数字的进度条（下载升级包时显示进度），即 com.daimajia 的 NumberProgressBar
 */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

    public NumberProgressBar(Context context) {
        super(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
