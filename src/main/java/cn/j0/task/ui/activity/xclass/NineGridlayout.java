/*
 * Lays out image cells as square tiles in rows. setAdapter builds or reuses one child per adapter
 * item, choosing 2 columns for exactly four items and 3 otherwise. onMeasure sizes every child to
 * one square cell and derives the height from the row count. onLayout places the children row by
 * row with the gap between cells. Clicks on any cell go through the listener field, which is read
 * at click time.
 */
package cn.j0.task.ui.activity.xclass;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 九宫格图片布局：每行 3 格（正好 4 张时每行 2 格），格子是正方形，格子之间留 3dp 间隔。
 */
public class NineGridlayout extends ViewGroup {

    /**
     * Converted to pixels once in the constructor; for example, at display density 2.0 the gap is
     * 6px.
     */
    private static final int GAP_DP = 3;

    private NineGridAdapter adapter;
    private OnItemClickListerner onItemClickListerner;
    private int gap;
    /**
     * Set only by setAdapter and read by both onMeasure and onLayout.
     */
    private int columns = 3;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GAP_DP,
                context.getResources().getDisplayMetrics());
    }

    public interface OnItemClickListerner {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListerner(OnItemClickListerner onItemClickListerner) {
        this.onItemClickListerner = onItemClickListerner;
    }

    /**
     * Builds one cell per item. The view that showed a position before is handed back to the
     * adapter for reuse, and views beyond the new count are removed.
     */
    public void setAdapter(NineGridAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getCount();
        // For example, 4 items give 2 columns and 2 rows, while 5 items give 3 columns and 2 rows.
        columns = count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            // The child already at index i is offered to the adapter for reuse.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old);
            // If the adapter returns the same view, it stays in place. Otherwise the old child is
            // removed and the new one is inserted at the same index, so child order always matches
            // item order.
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i, generateDefaultLayoutParams());
            }
            final int position = i;
            // The listener is replaced on every pass, so a reused view reports its new position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after the adapter still gets clicks.
                    if (onItemClickListerner != null) {
                        onItemClickListerner.onItemClick(v, position);
                    }
                }
            });
        }
        // Trims children past the new count; for example, 9 children and a count of 4 removes the
        // last 5. A null adapter gives a count of 0 and removes all children.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        requestLayout();
    }

    /**
     * Always a third of the content width less two gaps, even with 2 columns, so four images fill
     * a 2×2 block of third-width cells. For example, width 306, no padding and gap 6 give
     * (306-12)/3 = 98.
     */
    private int getCellSize(int width) {
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        return Math.max(0, (contentWidth - gap * 2) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int cell = getCellSize(width);
        // Ceiling division: for example, 5 items in 3 columns give (5+2)/3 = 2 rows.
        int rows = (count + columns - 1) / columns;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // For example, 2 rows of 98 with gap 6 give 202, plus the vertical padding. The width is
        // taken from the spec whatever its mode.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed from the laid-out width, so the cells match what onMeasure used when both
        // widths agree.
        int cell = getCellSize(getWidth());
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / columns;
            int column = i % columns;
            // For example, column 2 with cell 98 and gap 6 starts at padding + 208.
            int left = getPaddingLeft() + column * (cell + gap);
            int top = getPaddingTop() + row * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
