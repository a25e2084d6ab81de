/*
 * Fixes the view holder type of BaseRecyclerViewAdapter to BaseViewHolder and passes the context
 * and item layout through to it.
 */
package cn.j0.task.ui;

import android.content.Context;
import android.support.annotation.LayoutRes;

public abstract class RecyclerViewDataAdapter<T> extends BaseRecyclerViewAdapter<T, BaseViewHolder> {

    public RecyclerViewDataAdapter(Context context, @LayoutRes int layoutResId) {
        super(context, layoutResId);
    }
}
