/*
 * Adapts a list of strings for a ListView with pinned section headers, where the positions in
 * mListSectionPos are header rows and the rest are words. getView inflates section_row_view for
 * headers and row_view for words, filling word rows with a translation from ReadActivity's
 * translation map. onScroll passes the first visible position to PinnedHeaderListView.
 * getPinnedHeaderState and configurePinnedHeader find a row's section by looking up its
 * upper-cased first letter as an item in the same list, so each header string must be exactly that
 * letter. The Filter is supplied by the caller and returned unchanged.
 */
package cn.j0.task.ui.widgets.PinnedListview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.ui.activity.read.ReadActivity;

import java.util.ArrayList;
import java.util.Locale;

public class PinnedHeaderReadAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, IPinnedHeader, Filterable {

    ReadActivity mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Words and single-letter headers in display order; the caller's list is kept by reference,
     * not copied.
     */
    ArrayList<String> mListItems;
    /**
     * Header positions within mListItems in ascending order; contains() and indexOf() scan it on
     * each call.
     */
    ArrayList<Integer> mListSectionPos;
    Filter _filter;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    /**
     * Two view types let the ListView recycle header and word rows separately, so a reused
     * convertView always carries the matching holder type.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

    public static class ViewHolderBase
    {
        public TextView txtWord;
    }

    public static class WordHolder extends ViewHolderBase
    {
        public ImageView imgView;
        public TextView txtTranslation;
        public LinearLayout llytWord;
    }

    public PinnedHeaderReadAdapter(ReadActivity context, Filter filter,
                                  ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
        _filter = filter;
        mContext = context;
        mListItems = listItems;
        mListSectionPos = listSectionPos;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled and therefore not clickable.
        return !mListSectionPos.contains(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public Object getItem(int i) {
        return mListItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the string hash, so equal strings share an id.
        return mListItems.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolderBase holder = null;
        // New views get a holder stored as the tag; recycled views reuse the tagged holder, which
        // fits because recycling is per view type.
        if(convertView == null) {
            switch (type) {
                case TYPE_ITEM:
                    convertView = mLayoutInflater.inflate(R.layout.row_view, null);
                    holder = new WordHolder();
                    convertView.setTag(holder);
                    fillWordHolder((WordHolder)holder, convertView);
                    break;
                case TYPE_SECTION:
                    convertView = mLayoutInflater.inflate(R.layout.section_row_view, null);
                    holder = new ViewHolderBase();
                    convertView.setTag(holder);
                    fillBaseViewholder(holder, convertView);
                    break;
            }
        }
        else
        {
            holder = (ViewHolderBase)convertView.getTag();
        }

        final String word = mListItems.get(position).toString();
        holder.txtWord.setText(word);

        // Only word rows hold a WordHolder, so the cast is limited to TYPE_ITEM.
        if (type == TYPE_ITEM) {
            handleTextItem((WordHolder)holder, word, parent);
        }
        return convertView;
    }

    private void handleTextItem(final WordHolder holder, final String word,
                                final View parent) {

        if ((holder == null) || (word == null)) return;

        holder.txtTranslation.setText(mContext.get_translationMap().get(word));

        // 设置监听
        holder.llytWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * True when ReadActivity's current map and word-id map have the same number of entries.
     */
    public boolean isWordsMapContainsAll() {
        return mContext.getCurrentMap().size() == mContext.getWordIdMap().size();
    }

    private void fillWordHolder(final WordHolder holder, View view) {
        fillBaseViewholder(holder, view);
        holder.imgView = (ImageView)view.findViewById(R.id.imgView);
        holder.txtTranslation = (TextView)view.findViewById(R.id.txtTranslation);
        holder.llytWord = (LinearLayout) view.findViewById(R.id.llytWord);
    }

    private void fillBaseViewholder(ViewHolderBase holder, View view) {
        holder.txtWord = (TextView)view.findViewById(R.id.txtWord);
    }

    int mCurrentSectionPosition = 0;
    int mNextSectionPostion = 0;

    @Override
    public int getPinnedHeaderState(int position) {
        // Empty list or negative position hides the header.
        if (getCount() == 0 || position < 0) {
            return PINNED_HEADER_GONE;
        }

        // Hidden while a header row is itself the first visible row.
        if (mListSectionPos.indexOf(position) != -1) {
            return PINNED_HEADER_GONE;
        }

        /**
         * mNextSectionPostion is the position of the next section item in the list.
         */
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        // Example: items [A, apple, axe, B, bee] with headers at [0, 3]. Position 2 "axe" maps to
        // "A" at 0, next header is 3, and 2 == 3 - 1 gives PUSHED_UP; position 1 gives VISIBLE.
        mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);
        if (mNextSectionPostion != -1 &&
                position == mNextSectionPostion - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    public int getCurrentSectionPosition(int position) {
        // First character upper-cased in the default locale; indexOf yields -1 if no item equals
        // that letter.
        String listChar = mListItems.get(position).toString().substring(0, 1).
                toUpperCase(Locale.getDefault());
        return mListItems.indexOf(listChar);
    }

    public int getNextSectionPosition(int currentSectionPosition) {
        int index = mListSectionPos.indexOf(currentSectionPosition);
        // For the last header there is no next one, so its own position is returned and PUSHED_UP
        // fires only one row above it.
        return (index + 1 < mListSectionPos.size()) ? mListSectionPos.get(index + 1) :
                mListSectionPos.get(index);
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        TextView lSectionHeader = (TextView)header;
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        // Header shows the section string of the first visible row.
        lSectionHeader.setText(mListItems.get(mCurrentSectionPosition));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Other list types get no header update.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public Filter getFilter() {
        return _filter;
    }
}
