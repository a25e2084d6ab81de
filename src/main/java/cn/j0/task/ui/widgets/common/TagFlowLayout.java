/*
 * Fills the FlowLayout from a TagAdapter: setAdapter registers a change callback and builds the
 * tags, and every later notifyDataChanged rebuilds all of them. Clicks are bound per tag in
 * bindTagClick, both when tags are built and when a listener is set later, so setAdapter and
 * setOnTagClickListener can be called in either order.
 */
package cn.j0.task.ui.widgets.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签流式布局：标签由 TagAdapter 生成，点击标签回调 OnTagClickListener。
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // The adapter is used straight away, so it must not be null.
        mTagAdapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
            @Override
            public void onChanged() {
                changeAdapter();
            }
        });
        changeAdapter();
    }

    /**
     * Once a listener is set, every tag's own click goes to it. Without one, the tag views keep
     * whatever click handling getView gave them.
     */
    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
        // The child index serves as the position; it matches adapter positions because
        // changeAdapter adds exactly one child per item, in order.
        for (int i = 0; i < getChildCount(); i++) {
            bindTagClick(getChildAt(i), i);
        }
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Every tag view is discarded and recreated on each change, so anything set on the old
        // views is lost.
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            addView(tagView);
            bindTagClick(tagView, i);
        }
    }

    private void bindTagClick(final View tagView, final int position) {
        if (mOnTagClickListener == null) {
            return;
        }
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's boolean result is not used.
                mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
            }
        });
    }
}
