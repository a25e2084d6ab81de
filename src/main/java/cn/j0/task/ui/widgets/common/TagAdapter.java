/*
 * Wraps a list the caller owns and supplies count, items and an abstract per-item view factory.
 * notifyDataChanged only calls the single listener that the owning layout registered.
 */
package cn.j0.task.ui.widgets.common;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据适配器。列表由调用方持有，改动列表后调用 notifyDataChanged() 重新生成标签。
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        // Only one listener is kept, so giving the adapter to a second layout replaces the first
        // layout's listener.
        mOnDataChangedListener = listener;
    }

    int getCount() {
        // A null list counts as zero tags, so the layout builds nothing and never calls getItem.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
