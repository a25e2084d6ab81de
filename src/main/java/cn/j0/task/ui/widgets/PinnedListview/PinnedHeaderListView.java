/*
 * Extends ListView with three extra views that it measures, lays out and draws over its rows
 * itself: a header pinned at the top, an index bar along the right edge and a centred preview. The
 * header's content and state come from an adapter that implements IPinnedHeader, and
 * configureHeaderView moves the header for the first visible position. Touches that start on the
 * bar are intercepted, shifted into the bar's coordinates and passed to it. The bar then calls
 * filterList, which updates the preview and selects the touched section. Each setter requests a
 * layout, because the extra views are positioned only in onLayout.
 */
package cn.j0.task.ui.widgets.PinnedListview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分段列表：顶部固定显示当前段的段头（被下一个段头顶上去），右侧字母索引条，拖动索引条时居中显示预览字母
 * The adapter must implement IPinnedHeader for the pinned header; it calls configureHeaderView
 * from its onScroll. The header, the index bar and the preview are drawn by this list and are not
 * its children.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

    private IPinnedHeader mAdapter;

    private View mHeaderView;
    /**
     * Set only by configureHeaderView; dispatchDraw draws the header only while this is true.
     */
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    private IndexBarView mIndexBarView;
    /**
     * Starts true, so a bar given through setIndexBarView shows without a further call.
     */
    private boolean mIndexBarVisible = true;
    /**
     * True while a touch that began on the index bar goes on.
     */
    private boolean mIndexBarTouched;

    private View mPreviewView;
    private boolean mPreviewVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves mAdapter null, which turns configureHeaderView into a no-op, so
        // no header is ever shown.
        mAdapter = (adapter instanceof IPinnedHeader) ? (IPinnedHeader) adapter : null;
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // Keeps the list's fading edge from covering the header.
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setIndexBarView(IndexBarView indexBarView) {
        mIndexBarView = indexBarView;
        requestLayout();
    }

    public void setPreviewView(View previewView) {
        mPreviewView = previewView;
        requestLayout();
    }

    public void setIndexBarVisibility(boolean isVisible) {
        mIndexBarVisible = isVisible;
        // Hiding the bar also ends a touch in progress on it and hides the preview, so later
        // events of that gesture go back to the list.
        if (!isVisible) {
            mIndexBarTouched = false;
            mPreviewVisible = false;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // measureChild applies the list's own specs, so each extra view is sized as if it were
            // a child. The header's size is kept for the repeated layout calls in
            // configureHeaderView.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
        if (mIndexBarView != null) {
            measureChild(mIndexBarView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mPreviewView != null) {
            measureChild(mPreviewView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            // Rows have just been laid out, so the header state is worked out again for the
            // current first visible position.
            configureHeaderView(getFirstVisiblePosition());
        }
        if (mIndexBarView != null) {
            int barWidth = mIndexBarView.getMeasuredWidth();
            // The bar takes its measured width and the full list height at the right edge, which
            // is also the area isOnIndexBar tests.
            mIndexBarView.layout(getMeasuredWidth() - barWidth, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        if (mPreviewView != null) {
            layoutPreview();
        }
    }

    private void layoutPreview() {
        int width = mPreviewView.getMeasuredWidth();
        int height = mPreviewView.getMeasuredHeight();
        // Integer halves centre the preview; a 1080x1920 list with a 200x200 preview puts it at
        // left 440 and top 860.
        int left = (getMeasuredWidth() - width) / 2;
        int top = (getMeasuredHeight() - height) / 2;
        mPreviewView.layout(left, top, left + width, top + height);
    }

    /**
     * Shows, hides or pushes up the pinned header for the first visible position.
     */
    public void configureHeaderView(int position) {
        // Without both a header view and an IPinnedHeader adapter the header state is left as it
        // is.
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
            case IPinnedHeader.PINNED_HEADER_GONE:
                mHeaderVisible = false;
                break;
            case IPinnedHeader.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position);
                // Re-laying out only when the top has moved, for example after being pushed up,
                // avoids a layout call on every scroll event.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                mHeaderVisible = true;
                break;
            case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no rows attached, the previous visibility is kept.
                if (firstView != null) {
                    // The next section's header pushes this one up as it reaches the top.
                    int bottom = firstView.getBottom();
                    // With a header height of 60 and a first row bottom of 45, y is -15, so the
                    // header spans -15 to 45 and ends where that row ends. A bottom of 60 or more
                    // gives y = 0.
                    int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
                    mAdapter.configurePinnedHeader(mHeaderView, position);
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                    }
                    mHeaderVisible = true;
                }
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows and in this order, so the preview lies above the bar and the bar
        // above the header.
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
        if (mIndexBarView != null && mIndexBarVisible) {
            drawChild(canvas, mIndexBarView, getDrawingTime());
        }
        if (mPreviewView != null && mPreviewVisible) {
            drawChild(canvas, mPreviewView, getDrawingTime());
        }
    }

    private boolean isOnIndexBar(MotionEvent ev) {
        return mIndexBarView != null && mIndexBarVisible
                && ev.getX() >= mIndexBarView.getLeft() && ev.getX() <= mIndexBarView.getRight()
                && ev.getY() >= mIndexBarView.getTop() && ev.getY() <= mIndexBarView.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the DOWN here keeps rows from taking a touch that begins on the bar; the rest
        // of that gesture then comes to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only the DOWN decides whether the gesture belongs to the bar. Later events follow
            // that decision even after the finger leaves the bar.
            mIndexBarTouched = isOnIndexBar(ev);
        }
        if (mIndexBarTouched && mIndexBarView != null) {
            // A copy is offset by the bar's position so the bar sees its own coordinates; the
            // caller's event is not changed, and the copy is recycled after use.
            MotionEvent barEvent = MotionEvent.obtain(ev);
            barEvent.offsetLocation(-mIndexBarView.getLeft(), -mIndexBarView.getTop());
            mIndexBarView.onTouchEvent(barEvent);
            barEvent.recycle();
            // The preview stays visible for the whole drag and is hidden only when the gesture
            // ends.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mIndexBarTouched = false;
                mPreviewVisible = false;
                invalidate();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called by the index bar while it is touched: ratio is where on the bar (0 top, 1 bottom) the
     * touch is, triggerSensitivity the list position of the touched section's header and
     * operation its text, shown in the preview.
     */
    @Override
    public void filterList(float ratio, int triggerSensitivity, String operation) {
        if (mPreviewView != null) {
            if (mPreviewView instanceof TextView) {
                ((TextView) mPreviewView).setText(operation);
                // After the new text is set, the preview is measured again at its previous
                // measured size and centred again, so longer text does not resize it.
                mPreviewView.measure(MeasureSpec.makeMeasureSpec(mPreviewView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mPreviewView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                layoutPreview();
            }
            mPreviewVisible = true;
        }
        // triggerSensitivity is a list position, so setSelection jumps straight to the touched
        // section's header row.
        setSelection(triggerSensitivity);
        invalidate();
    }
}
