/*
 * Lays out a vertically scrolling RecyclerView as sections described by each item's
 * GridSLM.LayoutParams, keeping the scroll position as one pixel offset. fill is the single layout
 * routine. onLayoutChildren and scrollVerticallyBy set mScrollOffset and call it, and it rebuilds
 * the layout, the content height and the per-item tops from that offset. The scroll-bar callbacks
 * report these stored values, and clampOffset keeps the offset between zero and the content height
 * minus the visible height. scrollToPosition only records its target, which is applied on the next
 * layout pass once fill has produced the item tops.
 */
package cn.j0.task.ui.widgets.SectionLayout;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段列表的 RecyclerView LayoutManager（纵向滚动）
 * 每项的 GridSLM.LayoutParams 说明它属于哪一段（firstPosition 为段头的位置）以及该段的排法：
 * 段头独占一行；LinearSLM 段每项一行；GridSLM 段按列排成网格，一行放满后换行。
 * Every layout pass walks all items from the top, so it suits lists of moderate size such as a
 * class's members; only the items inside the visible area stay attached.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    /**
     * Reused for every item's decoration insets so measuring allocates no Rect.
     */
    private final Rect mTmpInsets = new Rect();

    /**
     * Pixels scrolled from the top of the content.
     */
    private int mScrollOffset;
    /**
     * Total height of all items from the last fill. It is zero before the first pass, so
     * clampOffset holds the offset at 0 until then.
     */
    private int mContentHeight;
    /**
     * Content top of each item (of its grid row for grid items), from the last layout pass.
     */
    private int[] mItemTops = new int[0];
    /**
     * Set by scrollToPosition and cleared by the next onLayoutChildren, whether or not it was in
     * range.
     */
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridSLM.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new GridSLM.LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return GridSLM.LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof GridSLM.LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Views of the old adapter are dropped and the list starts again from the top.
        removeAllViews();
        mScrollOffset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty adapter resets every stored value, so scrolling does nothing and the scroll bar
        // reports zero.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mScrollOffset = 0;
            mContentHeight = 0;
            mItemTops = new int[0];
            return;
        }
        // This first fill is needed even when the offset will change, because it produces
        // mItemTops and mContentHeight.
        fill(recycler, state);
        // A pending scroll target or a list that got shorter moves the offset; lay out again there.
        int offset = mScrollOffset;
        // A target past the item count is ignored and the current offset is kept.
        if (mPendingScrollPosition != RecyclerView.NO_POSITION && mPendingScrollPosition < mItemTops.length) {
            offset = mItemTops[mPendingScrollPosition];
        }
        mPendingScrollPosition = RecyclerView.NO_POSITION;
        // With content 1000, visible height 800 and offset 500, the offset is clamped to 200,
        // which triggers a second fill.
        offset = clampOffset(offset);
        if (offset != mScrollOffset) {
            mScrollOffset = offset;
            fill(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        // consumed is how far the offset actually moved. From offset 150 with a maximum of 200 and
        // dy 100, the new offset is 200 and 50 is returned, which tells RecyclerView the rest was
        // not used.
        int newOffset = clampOffset(mScrollOffset + dy);
        int consumed = newOffset - mScrollOffset;
        if (consumed == 0) {
            return 0;
        }
        mScrollOffset = newOffset;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // The offset is applied in onLayoutChildren, where item tops from fill are available.
        mPendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // The vector only gives a direction: -1 when the target lies before the first attached
        // child, otherwise 1. It is null when nothing is attached.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                if (getChildCount() == 0) {
                    return null;
                }
                int firstPosition = getPosition(getChildAt(0));
                return new PointF(0, targetPosition < firstPosition ? -1 : 1);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // Offset, range and extent are all in pixels of content, so the scroll bar's thumb matches
        // the visible share.
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVisibleHeight();
    }

    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int clampOffset(int offset) {
        // The maximum is zero when the content fits, which keeps a short list at the top.
        int max = Math.max(0, mContentHeight - getVisibleHeight());
        return Math.max(0, Math.min(offset, max));
    }

    /**
     * Lays every item out from the top at the current offset, then recycles the ones that ended
     * up outside the visible area. Records the content height and each item's top.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All attached views are scrapped first and fetched again below, so the recycler can hand
        // back the same views for positions still present.
        detachAndScrapAttachedViews(recycler);

        final int itemCount = state.getItemCount();
        final int left = getPaddingLeft();
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Adding this turns content y into screen y; with padding 16 and offset 300, content y 300
        // lands at screen 16.
        final int screenTop = getPaddingTop() - mScrollOffset;

        // Rebuilt on every pass at the current item count, so onLayoutChildren can index it by any
        // adapter position below that count.
        mItemTops = new int[itemCount];
        int y = 0;
        GridRow row = null;
        for (int position = 0; position < itemCount; position++) {
            View child = recycler.getViewForPosition(position);
            GridSLM.LayoutParams lp = (GridSLM.LayoutParams) child.getLayoutParams();
            // An item is its section's header when its firstPosition is its own position; a header
            // gets a full-width row even in a grid section.
            boolean isHeader = lp.getFirstPosition() == position;
            boolean isGridItem = !isHeader && lp.getSlm() == GridSLM.ID;

            // A header, a linear item, a full row or another section ends the pending grid row.
            if (row != null && (!isGridItem || row.isFull() || row.section != lp.getFirstPosition())) {
                // The next content starts below the row's tallest item.
                y = row.top + row.height;
                row = null;
            }
            addView(child);

            if (isGridItem) {
                if (row == null) {
                    // The column count comes from the row's first item, so every item in the row
                    // uses it.
                    row = new GridRow(y, GridSLM.columnCount(lp, width), lp.getFirstPosition());
                }
                // Width 1000 with 3 columns gives 333-pixel columns at offsets 0, 333 and 666; the
                // leftover pixel stays empty.
                int columnWidth = width / row.columns;
                int height = measureAndLayout(child, left + row.count * columnWidth, screenTop + row.top, columnWidth);
                row.add(height);
                // Every grid item records its row's top, so scrolling to it lands on the top of
                // its row.
                mItemTops[position] = row.top;
            } else {
                int height = measureAndLayout(child, left, screenTop + y, width);
                mItemTops[position] = y;
                y += height;
            }
        }
        // A row still open after the last item adds its height to the content.
        if (row != null) {
            y = row.top + row.height;
        }
        mContentHeight = y;

        // Only what shows stays attached.
        final int visibleTop = getPaddingTop();
        final int visibleBottom = getHeight() - getPaddingBottom();
        List<View> hidden = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Decorated bounds include decoration insets; an item whose edge exactly meets the
            // visible edge counts as hidden.
            if (getDecoratedBottom(child) <= visibleTop || getDecoratedTop(child) >= visibleBottom) {
                hidden.add(child);
            }
        }
        for (View child : hidden) {
            removeAndRecycleView(child, recycler);
        }
    }

    /**
     * Measures child at exactly the given width (margins and decorations included) and places it
     * with its top-left corner at (x, top). Returns the height it takes, margins included.
     */
    private int measureAndLayout(View child, int x, int top, int width) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Decoration insets such as a divider's are taken off the width here and come back through
        // the decorated size below.
        calculateItemDecorationsForChild(child, mTmpInsets);
        int horizontal = lp.leftMargin + lp.rightMargin + mTmpInsets.left + mTmpInsets.right;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontal), View.MeasureSpec.EXACTLY);
        // A fixed lp.height is used exactly; MATCH_PARENT and WRAP_CONTENT, both negative, let the
        // child take its own height.
        int heightSpec = lp.height >= 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);

        int decoratedWidth = getDecoratedMeasuredWidth(child);
        int decoratedHeight = getDecoratedMeasuredHeight(child);
        int childLeft = x + lp.leftMargin;
        int childTop = top + lp.topMargin;
        layoutDecorated(child, childLeft, childTop, childLeft + decoratedWidth, childTop + decoratedHeight);
        // Margins are added so the next item starts below this one's bottom margin; the insets are
        // already inside decoratedHeight.
        return decoratedHeight + lp.topMargin + lp.bottomMargin;
    }

    /**
     * One row of a grid section being filled.
     */
    private static class GridRow {
        /**
         * top is in content coordinates, and height grows to the tallest item added so far.
         */
        final int top;
        final int columns;
        /**
         * The header position of the row's items, so an item from another grid section opens a new
         * row.
         */
        final int section;
        int count;
        int height;

        GridRow(int top, int columns, int section) {
            this.top = top;
            this.columns = columns;
            this.section = section;
        }

        boolean isFull() {
            return count >= columns;
        }

        void add(int itemHeight) {
            count++;
            height = Math.max(height, itemHeight);
        }
    }
}
