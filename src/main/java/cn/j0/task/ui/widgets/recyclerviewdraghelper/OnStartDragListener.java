package cn.j0.task.ui.widgets.recyclerviewdraghelper;

import android.support.v7.widget.RecyclerView;

/**
 * Description: Listens for the start of a drag.
 */

public interface OnStartDragListener {

    /**
     * Lets a row, for example from a drag handle, ask its owner to begin dragging it.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
