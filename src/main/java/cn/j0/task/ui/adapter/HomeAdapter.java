/*
 * Feeds a RecyclerView of home menu tiles from a list of HomeItem objects, picking each tile's
 * icon and label from the item's action string. Row clicks go through one shared listener:
 * onBindViewHolder stores the holder as the row's tag, and onClick reads it back to report the
 * holder's current adapter position. Drag-and-drop reordering and swipe removal arrive through
 * onItemMove and onItemDismiss. Both change the same list that getMainItems returns, and then
 * notify the RecyclerView. The view holder lightens a tile's background while it is being dragged
 * and resets it to white afterward.
 */
package cn.j0.task.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.HomeItem;
import cn.j0.task.ui.widgets.recyclerviewdraghelper.ItemTouchHelperAdapter;
import cn.j0.task.ui.widgets.recyclerviewdraghelper.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ItemViewHolder> implements ItemTouchHelperAdapter,
        View.OnClickListener {

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Optional; while it is null, row clicks are ignored.
     */
    private OnItemClickListener mOnItemClickListener;
    private final Context mContext;
    /**
     * The list is kept by reference, so moves and dismissals change the caller's list too.
     * getItemCount treats null as empty, but binding, moving and dismissing expect a non-null
     * list.
     */
    private List<HomeItem> mMainItems;

    public HomeAdapter(Context context) {
        this.mContext = context;
        this.mMainItems = new ArrayList<HomeItem>();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_home_item, parent, false);
        // The adapter is the click listener for every row. onClick gets the holder from the tag
        // set in onBindViewHolder and asks it for its current position.
        view.setOnClickListener(this);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The tag is rewritten on every bind because holders are recycled. It holds the holder,
        // whose adapter position follows moves and removals.
        holder.itemView.setTag(holder);
        HomeItem homeItem = mMainItems.get(position);
        String action = homeItem.getAction();
        // The action is matched by exact string equality, and each known action picks its own
        // drawable and label pair.
        int iconRes = 0;
        int nameRes = 0;
        if ("cn.j0.j0task.action.MainItem.ArrangementWork".equals(action)) {
            iconRes = R.drawable.ic_main_menu_arrangement_work;
            nameRes = R.string.main_menu_arrangement_work;
        } else if ("cn.j0.j0task.action.MainItem.WorkList".equals(action)) {
            iconRes = R.drawable.ic_main_menu_work_list;
            nameRes = R.string.main_menu_work_list;
        } else if ("cn.j0.j0task.action.MainItem.MyDoc".equals(action)) {
            iconRes = R.drawable.ic_main_menu_my_doc;
            nameRes = R.string.main_menu_my_doc;
        } else if ("cn.j0.j0task.action.MainItem.MyMirco".equals(action)) {
            iconRes = R.drawable.ic_main_menu_my_mirco;
            nameRes = R.string.main_menu_my_mirco;
        } else if ("cn.j0.j0task.action.MainItem.Xclass".equals(action)) {
            iconRes = R.drawable.ic_main_menu_xclass;
            nameRes = R.string.main_menu_xclass;
        } else if ("cn.j0.j0task.action.MainItem.MySchedule".equals(action)) {
            iconRes = R.drawable.ic_main_menu_my_schedule;
            nameRes = R.string.main_menu_my_schedule;
        } else if ("cn.j0.j0task.action.MainItem.MyClass".equals(action)) {
            iconRes = R.drawable.ic_main_menu_my_class;
            nameRes = R.string.main_menu_my_class;
        } else if ("cn.j0.j0task.action.MainItem.MyWrong".equals(action)) {
            iconRes = R.drawable.ic_main_menu_my_wrong;
            nameRes = R.string.main_menu_my_wrong;
        } else if ("cn.j0.j0task.action.MainItem.MyWeekly".equals(action)) {
            iconRes = R.drawable.ic_main_menu_my_weekly;
            nameRes = R.string.main_menu_my_weekly;
        } else if ("cn.j0.j0task.action.MainItem.Scanner".equals(action)) {
            iconRes = R.drawable.ic_main_menu_scanner;
            nameRes = R.string.main_menu_scanner;
        }
        holder.txtMenuItem.setText(nameRes);
        holder.imgMenuItem.setImageResource(iconRes);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing rather than failing.
        return mMainItems == null ? 0 : mMainItems.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move is a run of adjacent swaps, so the items in between shift by one. For example,
        // [A,B,C,D] moved from 1 to 3 becomes [A,C,B,D] and then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mMainItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mMainItems, i, i - 1);
            }
        }
        // The list is reordered before the notification so the animation matches the data. The
        // method always returns true.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The item is removed before notifyItemRemoved so that getItemCount already reflects the
        // new size.
        mMainItems.remove(position);
        notifyItemRemoved(position);
    }

    public void setMainItems(List<HomeItem> mainItems) {
        // Only the reference is replaced and nothing is notified, so the caller must refresh the
        // RecyclerView after calling this.
        mMainItems = mainItems;
    }

    public List<HomeItem> getMainItems() {
        return mMainItems;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The position is read at click time, not captured at bind time, so it stays right
            // after drags and removals. NO_POSITION means the holder is no longer tied to a data
            // position, and the click is dropped.
            int position = ((ItemViewHolder) v.getTag()).getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Resolves the three tile views once per inflated row and gives visual feedback during a drag.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        RelativeLayout rlayoutContainer;
        TextView txtMenuItem;
        ImageView imgMenuItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rlayoutContainer = (RelativeLayout) itemView.findViewById(R.id.rlayout_container);
            txtMenuItem = (TextView) itemView.findViewById(R.id.txt_menu_item);
            imgMenuItem = (ImageView) itemView.findViewById(R.id.img_menu_item);
        }

        @Override
        public void onItemSelected() {
            // Light gray marks the tile that is being dragged or swiped.
            rlayoutContainer.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Restores the plain white background once the gesture ends.
            rlayoutContainer.setBackgroundColor(Color.WHITE);
        }
    }

}
