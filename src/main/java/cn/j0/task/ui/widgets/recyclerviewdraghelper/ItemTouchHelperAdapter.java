/*
 * Callbacks that a RecyclerView drag helper invokes when items are moved or swiped away.
 */
package cn.j0.task.ui.widgets.recyclerviewdraghelper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
