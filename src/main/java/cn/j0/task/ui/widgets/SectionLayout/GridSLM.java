package cn.j0.task.ui.widgets.SectionLayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 分段布局中的网格段：段头独占一行，段内各项按列排成网格
 * 列数：numColumns 大于 0 时取 numColumns，否则按 columnWidth 自动计算能放下的列数（至少 1 列）
 */
public class GridSLM {

    public static final int ID = 2;

    private GridSLM() {
    }

    /**
     * Number of columns for a grid section whose items carry lp, in a list of the given width.
     */
    static int columnCount(LayoutParams lp, int width) {
        if (lp.numColumns > 0) {
            return lp.numColumns;
        }
        if (lp.columnWidth > 0 && width > 0) {
            return Math.max(1, width / lp.columnWidth);
        }
        return 1;
    }

    /**
     * Layout params of every item under the section LayoutManager: which layout its section uses
     * (LinearSLM.ID or GridSLM.ID), the adapter position of its section's header (firstPosition;
     * the item at that position is the header), and the grid settings.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        private int slm = LinearSLM.ID;
        private int firstPosition;
        private int numColumns = -1;
        private int columnWidth = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        private LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        private LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * A copy of other as section params. Margins and sizes are kept; when other already is a
         * GridSLM.LayoutParams its section settings are kept too. A null other gives full width
         * and wrapped height.
         */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            LayoutParams lp;
            if (other == null) {
                lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (other instanceof ViewGroup.MarginLayoutParams) {
                lp = new LayoutParams((ViewGroup.MarginLayoutParams) other);
            } else {
                lp = new LayoutParams(other);
            }
            if (other instanceof LayoutParams) {
                LayoutParams source = (LayoutParams) other;
                lp.slm = source.slm;
                lp.firstPosition = source.firstPosition;
                lp.numColumns = source.numColumns;
                lp.columnWidth = source.columnWidth;
            }
            return lp;
        }

        public void setSlm(int slm) {
            this.slm = slm;
        }

        int getSlm() {
            return slm;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        int getFirstPosition() {
            return firstPosition;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
