/*
 * Subclasses the ripple library's layout without adding behaviour. Each of the three constructors
 * only forwards its arguments to the matching superclass constructor.
 */
package cn.j0.task.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 点击时显示水波纹的布局，即 com.balysv 的 MaterialRippleLayout。
 * 代码里用 MaterialRippleLayout.on(view).rippleXxx(...).create() 把一个视图包进波纹布局。
 */
public class MaterialRippleLayout extends com.balysv.materialripple.MaterialRippleLayout {

    public MaterialRippleLayout(Context context) {
        super(context);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
