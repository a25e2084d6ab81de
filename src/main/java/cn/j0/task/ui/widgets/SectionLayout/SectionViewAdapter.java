package cn.j0.task.ui.widgets.SectionLayout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    public static final int MODE_LINEAR = 0;
    public static final int MODE_GRID = 1;

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder treats any id other than
     * SECTION_HEADER as a row.
     */
    private final int SECTION_HEADER = 1, SECTION_ROW = 2, HEADER = 4;
    /**
     * Adapter positions of each section header, ascending, with the header for section i at index
     * i. Built lazily by getItemViewType and cleared by reloadData.
     */
    private List<Integer> sectionFirstPostion;
    private int columnWidth;
    private int numColumns;
    private int mode;
    private OnItemClickListener onItemClickListener;
    private OnSectionHeaderClickListener onSectionHeaderClickListener;


    public SectionViewAdapter() {
        sectionFirstPostion = new ArrayList<>();
        mode = MODE_LINEAR;
    }

    /**
     * @return the width of columns when mode is MODE_GRID
     */
    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * @param columnWidth set the width of columns under MODE_GRID
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * @return the number of columns when mode is MODE_GRID
     */
    public int getNumColumns() {
        return numColumns;
    }

    /**
     * @param numColumns set the number of columns under MODE_GRID
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    /**
     * @return the mode in which adapter been setting
     */
    public int getMode() {
        return mode;
    }

    /**
     * @param mode be set to MODE_GRID or MODE_LINEAR, default value is MODE_LINEAR
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSectionHeaderClickListener(OnSectionHeaderClickListener onSectionHeaderClickListener) {
        this.onSectionHeaderClickListener = onSectionHeaderClickListener;
    }

    /**
     * Maps an adapter position to a data position by subtracting one for every header at or before
     * it. With headers at 0 and 4, position 5 maps to 3.
     */
    private int getFixedPosition(int position) {
        int fixedPosition = position;
        for (int pos : sectionFirstPostion) {
            if (position >= pos)
                fixedPosition--;
        }
        return fixedPosition;
    }

    /**
     * reload all data related
     */
    public void reloadData() {
        sectionFirstPostion.clear();
        super.notifyDataSetChanged();
    }

    /**
     * @param section the index of section
     * @return the first position of section in data
     */
    public int getSectionStartPosition(int section) {
        // This is the header's adapter position, which counts earlier headers. The list is empty
        // until getItemViewType has run after a reload, so this throws before then.
        return sectionFirstPostion.get(section);
    }

    /**
     * reload a specific item
     *
     * @param position the position of the item in data
     */
    public void reloadItem(int position) {
        // Inverse of getFixedPosition, but the index grows as it passes headers. With headers at 0
        // and 4, data position 3 becomes 4 and then 5.
        int fixedPosition = position;
        for (int pos : sectionFirstPostion) {
            if (fixedPosition >= pos)
                fixedPosition++;
        }
        super.notifyItemChanged(fixedPosition);
    }

    @Override
    public final T onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == SECTION_HEADER) ? viewHolderForSectionHeader(parent) : viewHolderForRow(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        View itemRootView = holder.itemView;
        if (!itemRootView.isClickable())
            itemRootView.setClickable(true);
        if (!itemRootView.isLongClickable())
            itemRootView.setLongClickable(true);
        int type = holder.getItemViewType();
        // Holders are recycled, so listeners from a previous binding are cleared before new ones
        // are set.
        itemRootView.setOnClickListener(null);
        itemRootView.setOnLongClickListener(null);
        if (type == SECTION_HEADER) {
            // The index of the header's position in the list is the section number.
            bindSectionHeader((T) holder, sectionFirstPostion.indexOf(position));
            if (onSectionHeaderClickListener != null) {
                final int fixedPosition = sectionFirstPostion.indexOf(position);
                itemRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSectionHeaderClickListener.onSectionHeaderClicked(view, fixedPosition);

                    }
                });
                itemRootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return onSectionHeaderClickListener.onSectionHeaderLongClicked(view, fixedPosition);
                    }
                });
            }
        } else {
            if (holder.getItemViewType() == SECTION_ROW) {
                bindView((T) holder, getFixedPosition(position));
                if (onItemClickListener != null) {

                    final int fixedPosition = getFixedPosition(position);
                    itemRootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClickListener.onItemClicked(view, fixedPosition);

                        }
                    });
                    itemRootView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return onItemClickListener.onItemLongClicked(view, fixedPosition);
                        }
                    });
                }

            }
        }
        // The layout params are rebuilt on every bind, so the adapter's mode wins over the view's
        // XML.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemRootView.getLayoutParams());


        // Overrides xml attrs.
        lp.setSlm(mode == MODE_LINEAR ? LinearSLM.ID : GridSLM.ID);
        // Column settings are applied only in grid mode.
        if (mode == MODE_GRID) {
            lp.setColumnWidth(columnWidth);
            lp.setNumColumns(numColumns);
        }
        // The list is ascending, so the last header at or before this position wins. That header
        // is the first position of this item's section.
        for (int i = 0; i < sectionFirstPostion.size(); i++) {
            if (position >= sectionFirstPostion.get(i))
                lp.setFirstPosition(sectionFirstPostion.get(i));
        }
        itemRootView.setLayoutParams(lp);

    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        int sections = numberOfSectionsInListView();
        for (int i = 0; i < sections; i++) {
            itemCount += numberOfRowsInSection(i);
        }
        //add section header
        if (itemCount > 0) {
            for (int i = 0; i < sections; i++) {
                itemCount++;
            }
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first call after a reload fills the list. Section i starts after all earlier
        // rows plus one header per earlier section, so 3 and 2 rows give starts 0 and 4.
        if (sectionFirstPostion.size() == 0) {
            sectionFirstPostion.add(0);
            int sections = numberOfSectionsInListView();
            for (int i = 1; i < sections; i++) {
                int firstPostion = 0;
                for (int j = i - 1; j >= 0; j--) {
                    firstPostion += numberOfRowsInSection(j) + 1;
                }
                sectionFirstPostion.add(firstPostion);
            }
        }
        return sectionFirstPostion.contains(position) ? SECTION_HEADER : SECTION_ROW;
    }

    /**
     * Defaults to a single section; override for more.
     */
    public int numberOfSectionsInListView() {
        return 1;
    }

    public abstract T viewHolderForRow(ViewGroup parent);

    public abstract T viewHolderForSectionHeader(ViewGroup parent);

    public abstract int numberOfRowsInSection(int section);

    public abstract void bindView(T holder, int position);

    public abstract void bindSectionHeader(T holder, int section);

    public interface OnItemClickListener {
        /**
         * @param itemView the clicked itemView
         * @param position the position of the clicked itemView
         */
        void onItemClicked(View itemView, int position);

        /**
         * @param itemView the long clicked itemView
         * @param position the position of the long clicked itemView
         * @return true, consume this event, do not pass it to other handlers
         * otherwise, false
         */
        boolean onItemLongClicked(View itemView, int position);
    }

    public interface OnSectionHeaderClickListener {

        /**
         * @param headerView the clicked headerView
         * @param section    the index of the section of the clicked headerView
         */
        void onSectionHeaderClicked(View headerView, int section);

        /**
         * @param headerView the long clicked headerView
         * @param section    the index of the section of the long clicked headerView
         * @return true, consume this event, otherwise false
         */
        boolean onSectionHeaderLongClicked(View headerView, int section);


    }
}
