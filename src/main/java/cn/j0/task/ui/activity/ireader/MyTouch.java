/*
 * A movement method for a TextView that maps a touch to a character offset and acts only when a
 * ClickableSpan covers that offset. Because super is never called, LinkMovementMethod's own
 * scrolling and selection never run here.
 */
package cn.j0.task.ui.activity.ireader;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 图书简介里“展开/收起”箭头的点击：只有按在可点击的文字（ClickableSpan）上才处理触摸，
 * 其他位置的触摸不消费，也不滚动文字，交给外面的列表。
 */
public class MyTouch extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // Turns view coordinates into layout coordinates by removing padding and adding the scroll
        // offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
        }
        // Claiming ACTION_DOWN keeps the gesture here, so the matching ACTION_UP arrives and fires
        // the click.
        return true;
    }
}
