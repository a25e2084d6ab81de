/*
 * A WebView that clears its clickable, long-clickable and focusable flags in every constructor and
 * reports every touch as unhandled, so taps go to the enclosing view instead.
 */
package cn.j0.task.ui.widgets.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 列表行里显示 HTML 题干的 WebView。它不接收触摸和焦点，点击交给所在的行处理。
 */
public class NonClickableWebview extends WebView {

    public NonClickableWebview(Context context) {
        super(context);
        init();
    }

    public NonClickableWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NonClickableWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Returning false without calling super also means touch cannot scroll or zoom the page or
     * follow its links.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consumed, so the touch goes on to the row.
        return false;
    }
}
