package cn.j0.task.ui.activity.xclass;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * NineGridlayout 的适配器：给出图片个数和每个格子的 View。
 */
public abstract class NineGridAdapter {

    protected Context context;
    protected List list;

    public NineGridAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    public abstract int getCount();

    public abstract String getUrl(int position);

    public abstract Object getItem(int position);

    public abstract long getItemId(int position);

    /**
     * @param view the view that showed this position before, or null; it may be reused
     */
    public abstract View getView(int i, View view);
}
