/*
 * Turns sectioned data into RecyclerView's single list of positions, with each section shown as a
 * header followed by its rows. Subclasses supply the section count, the row count per section, the
 * view holder factories and the binding. The adapter positions where headers sit are cached in
 * sectionFirstPostion, which getItemViewType builds the first time it is called. Those positions
 * are then used to tell headers from rows and to turn an adapter position into a row index.
 * reloadData empties the cache so that it is rebuilt against new row counts.
 */
package cn.j0.task.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    /**
     * View type values returned by getItemViewType and tested when creating and binding holders.
     */
    private final int SECTION_HEADER = 1;
    private final int SECTION_ROW = 2;
    private final int HEADER = 4;

    /**
     * Entry i is the adapter position of section i's header, in ascending order. The list is empty
     * until getItemViewType first runs, and it must be cleared through reloadData whenever row
     * counts change, or the headers will land at old positions.
     */
    private List<Integer> sectionFirstPostion = new ArrayList<Integer>();

    private OnItemClickListener onItemClickListener;
    private OnSectionHeaderClickListener onSectionHeaderClickListener;

    // Define click listener
    public interface OnItemClickListener {
        public void onItemClicked(View view, int position);

        public boolean onItemLongClicked(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    // Define SectionHeader click listener
    public interface OnSectionHeaderClickListener {
        public void onSectionHeaderClicked(View view, int position);

        public boolean onSectionHeaderLongClicked(View view, int position);
    }

    public void setOnSectionHeaderClickListener(
            final OnSectionHeaderClickListener mOnSectionHeaderClickListener) {
        this.onSectionHeaderClickListener = mOnSectionHeaderClickListener;
    }

    /**
     * Subtracts every header at or before the position. With sections of 2 and 3 rows, the headers
     * sit at 0 and 3, so position 4 gives 4−2 = 2. This is a running row index across all
     * sections, not an index within one section.
     */
    private int getFixedPosition(int position) {
        int temp = position;
        for (int pos : sectionFirstPostion) {
            if (position >= pos) {
                temp--;
            }
        }
        return temp;
    }

    public void reloadData() {
        sectionFirstPostion.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Reads the cache, so it only works after getItemViewType has built it. Before that, any
     * section index is out of bounds.
     */
    public int getSectionStartPosition(int section) {
        return sectionFirstPostion.get(section);
    }

    /**
     * Reverses getFixedPosition by stepping past each header at or before the running value. With
     * headers at 0 and 3, row 2 becomes 3 after the first header and then 4, which is its adapter
     * position.
     */
    public void reloadItem(int position) {
        int temp = position;
        for (int pos : sectionFirstPostion) {
            if (temp >= pos) {
                temp++;
            }
        }
        super.notifyItemChanged(temp);
    }

    /**
     * Final so that holder creation always follows the header/row view type split.
     */
    @Override
    public final T onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        T theViewHolder;
        if (viewType == SECTION_HEADER) {
            theViewHolder = viewHolderForSectionHeader(viewGroup);
        } else {
            theViewHolder = viewHolderForRow(viewGroup);
        }
        return theViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        View listItemView = viewHolder.itemView;
        if (!listItemView.isClickable()) {
            listItemView.setClickable(true);
        }
        if (!listItemView.isLongClickable()) {
            listItemView.setLongClickable(true);
        }
        int viewType = viewHolder.getItemViewType();

        // Holders are recycled, so old listeners are cleared first. Otherwise a row bound while no
        // listener is set would keep its previous position's handlers.
        listItemView.setOnClickListener(null);
        listItemView.setOnLongClickListener(null);

        if (viewType == SECTION_HEADER) {
            // The header's index in the cache is its section number.
            this.bindSectionHeader((T) viewHolder, sectionFirstPostion.indexOf(position));
            if (onSectionHeaderClickListener != null) {
            	final int fixedPosition = sectionFirstPostion.indexOf(position);
                listItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSectionHeaderClickListener.onSectionHeaderClicked(v, fixedPosition);
                    }
                });
                listItemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onSectionHeaderClickListener.onSectionHeaderLongClicked(v, fixedPosition);
                    }
                });
            }
        } else if (viewHolder.getItemViewType() == SECTION_ROW) {
            // Row clicks and bindView receive the running row index computed by getFixedPosition.
            this.bindView((T) viewHolder, getFixedPosition(position));
            if (onItemClickListener != null) {
            	final int fixedPosition = getFixedPosition(position);
                listItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClicked(v, fixedPosition);
                    }
                });
                listItemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onItemClickListener.onItemLongClicked(v, fixedPosition);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts all rows plus one header for each section. If there are no rows at all,
        // the total is 0.
        int total = 0;
        int numberOfSections = this.numberOfSectionsInListView();
        for (int i = 0; i < numberOfSections; i++) {
            total += this.numberOfRowsInSection(i);
        }

        if (total > 0) {
            for (int i = 0; i < numberOfSections; i++) {
                total += 1;
            }
        }

        return total;
    }

    /**
     * On the first call, builds the cache. Section i's header sits after every earlier section's
     * rows plus that section's own header. For example, row counts 2 and 3 give headers at [0, 3].
     * After that, any position found in the cache is a header and every other position is a row.
     */
    @Override
    public int getItemViewType(int position) {
        if (sectionFirstPostion.size() == 0) {
            sectionFirstPostion.add(0);
            int numberOfSections = this.numberOfSectionsInListView();
            for (int i = 1; i < numberOfSections; i++) {
                int preNumberOfRows = 0;
                for (int j = i - 1; j >= 0; j--) {
                    preNumberOfRows += this.numberOfRowsInSection(j);
                    preNumberOfRows += 1;
                }
                sectionFirstPostion.add(preNumberOfRows);
            }
        }
        return sectionFirstPostion.contains(position) ? SECTION_HEADER : SECTION_ROW;
    }

    /**
     * Defaults to a single section; override it to add more.
     */
    public int numberOfSectionsInListView() {
        return 1;
    }

    /**
     * Called for each section when counting items and when building the header cache.
     */
    public abstract int numberOfRowsInSection(int section);

    public abstract T viewHolderForSectionHeader(ViewGroup parent);

    public abstract T viewHolderForRow(ViewGroup parent);

    public abstract void bindSectionHeader(T viewHolder, int section);

    /**
     * position is the running row index across all sections, so a subclass must map it to a
     * section and row itself.
     */
    public abstract void bindView(T viewHolder, int position);
}
