package cn.j0.task.ui;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 RecyclerView 适配器：每行用同一个布局，子类在 convert 中填充一行
 * 数据放在 getDataList() 返回的列表里，修改后调用 notifyDataSetChanged()
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final Context mContext;
    protected final int mLayoutResId;
    private final List<T> mDataList = new ArrayList<T>();
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerViewAdapter(Context context, @LayoutRes int layoutResId) {
        this.mContext = context;
        this.mLayoutResId = layoutResId;
    }

    protected abstract void convert(VH helper, T item);

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        // Every row is held by a BaseViewHolder; VH is BaseViewHolder for all users of this class.
        final VH holder = (VH) new BaseViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows inserts and removals.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, getItem(position));
    }

    /**
     * The adapter's own list (never null); callers add to or clear it and then notify.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    public T getItem(int position) {
        return mDataList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
