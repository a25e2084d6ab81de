/*
 * Subclasses the clans fab FloatingActionMenu and passes all three view constructors straight
 * through, so it can be used from XML layouts under the app's package with the library's behaviour
 * unchanged.
 */
package cn.j0.task.ui.widgets.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 悬浮操作菜单: com.github.clans:fab 的 FloatingActionMenu.
 * 子控件须为 com.github.clans.fab.FloatingActionButton; 点击菜单按钮展开或收起它们.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
