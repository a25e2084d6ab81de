/*
 * Callbacks that let a row react when a drag or swipe picks it up and releases it.
 */
package cn.j0.task.ui.widgets.recyclerviewdraghelper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
