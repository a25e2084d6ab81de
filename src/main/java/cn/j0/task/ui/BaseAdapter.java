/*
 * Feeds a list to an adapter view: getView gets a row view from ViewHolder.get, passing the
 * recycled convertView, and hands it with the row's item to the subclass's convert. The row count
 * follows the current list, so changing the list in place needs notifyDataSetChanged.
 */
package cn.j0.task.ui;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，子类在 convert 中填充一行
 * 适配器直接使用调用者传入的列表（不复制），列表为 null 时没有行
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public BaseAdapter(Context context, List<T> datas, @LayoutRes int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Valid only for positions below getCount; a null list has no valid positions.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);

    /**
     * 换成新的列表（同样不复制）并刷新
     */
    public void reloadData(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }
}
