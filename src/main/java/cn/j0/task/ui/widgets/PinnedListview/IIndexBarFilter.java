/*
 * Declares one callback, filterList, taking a float ratio, sensitivity and operation string.
 */
package cn.j0.task.ui.widgets.PinnedListview;

public interface IIndexBarFilter {
    public void filterList(float ratio, int triggerSensitivity
            ,String operation);
}
