/*
 * Holds one RecyclerView row and finds its child views by id on first request, caching them in a
 * SparseArray keyed by id so later lookups skip findViewById; getTextView and getImageView only
 * cast the cached view.
 */
package cn.j0.task.ui;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * BaseRecyclerViewAdapter 的 ViewHolder：按 id 查找并缓存行内控件
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id is stored as null, which counts as not cached, so it is searched again
            // on the next call.
            views.put(viewId, view);
        }
        return view;
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }
}
