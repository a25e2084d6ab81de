/*
 * Backs a RecyclerView that shows two kinds of rows from one adapter: books (type 1) followed by
 * booklists (type 2). getItemViewType picks the type by comparing the position with the book
 * count, and onCreateViewHolder inflates the matching layout. onBindViewHolder shifts positions
 * past the books before it indexes the booklist list. The one view holder class looks up only the
 * views of its type; on bind it fills them and routes clicks to whichever BookListener or
 * BooklistListener the owning activity registered. reloadData swaps both lists and turns nulls
 * into empty lists, which every size check relies on.
 */
package cn.j0.task.ui.activity.ireader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.ireader.Book;
import cn.j0.task.dao.bean.ireader.Booklist;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * BookList && Booklist RecyclerVIew
 */
public class BooklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes; both are non-zero, so they never collide with the default type 0 that
     * getItemViewType falls back to.
     */
    private final int BOOK = 1;
    private final int BOOKLIST = 2;
    private LayoutInflater inflater;

    private List<Book> bookList;
    private List<Booklist> booklistList;
    private Activity activity;

    /**
     * Either list may be null; BookListActivity passes only books and BooklistListActivity only
     * booklists.
     */
    public BooklistAdapter(Activity activity, List<Book> bookList, List<Booklist> booklistList) {
        this.bookList = bookList;
        this.booklistList = booklistList;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        // Runs the null-to-empty step so the counting and type methods can call size() from
        // construction on.
        reloadData(this.bookList, this.booklistList);
    }

    /**
     * The click handlers read the listeners when a click happens, so setting one after setAdapter
     * still takes effect for rows that are already bound.
     */
    public void setOnBookListener(BookListener listener) {
        this.bookListener = listener;
    }

    public void setOnBooklistListener(BooklistListener listener) {
        this.booklistListener = listener;
    }

    /**
     * Stores the caller's lists by reference, so the caller's later edits show up at the next
     * notify; notifyDataSetChanged rebinds all rows.
     */
    public void reloadData(List<Book> bookList, List<Booklist> booklistList) {
        this.bookList = bookList;
        this.booklistList = booklistList;
        if (this.bookList == null) {
            this.bookList = new ArrayList<>(1);
        }
        if (this.booklistList == null) {
            this.booklistList = new ArrayList<>(1);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == BOOK) {
            view = inflater.inflate(R.layout.list_book_list_item, parent, false);
        } else if (viewType == BOOKLIST) {
            view = inflater.inflate(R.layout.list_booklist_list_item, parent, false);
        }
        // The type is stored in the holder so binding can branch without asking the adapter again.
        return new BooklistViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BooklistViewHolder viewHolder = (BooklistViewHolder) holder;
        int viewType = viewHolder.viewType;
        if (viewType == BOOK) {
            viewHolder.bindItem(bookList.get(position));
        } else if (viewType == BOOKLIST) {
            // With no books, the position is already a booklist index.
            if (bookList.size() > 0) {
                position = position - bookList.size();
            }
            viewHolder.bindItem(booklistList.get(position));
        }
    }

    // 区分类型
    @Override
    public int getItemViewType(int position) {
        // Positions below the book count are books; every later position is a booklist whenever
        // any booklists exist.
        if (bookList.size() > 0 && position < bookList.size()) {
            return BOOK;
        } else if (booklistList.size() > 0) {
            return BOOKLIST;
        } else {
            // Reached only when both lists are empty, and getItemCount is then 0, so no row asks
            // for this type.
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // The row total is the sum of the two list sizes; the size checks do not change that sum.
        int count = 0;
        if (bookList.size() > 0) {
            count += bookList.size();
        }
        if (booklistList.size() > 0) {
            count += booklistList.size();
        }
        return count;
    }

    /**
     * Holds both sets of view fields, but looks up only those for its viewType, so the others stay
     * null and must not be touched for that type.
     */
    private class BooklistViewHolder extends RecyclerView.ViewHolder {
        private TextView txtBookName;
        private TextView txtAuthor;
        private TextView txtBookSummary;
        private TextView txtCollect;
        private ImageView imgViewCollect;
        private ImageView imgViewCover;
        private LinearLayout llytAddCollect;
        private LinearLayout llytWriteNote;

        private TextView txtBooklistName;
        private TextView txtNameAndCount;
        private TextView txtDateTime;

        private RelativeLayout rlytItemView;

        private int viewType;

        BooklistViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == BOOK) {
                imgViewCover = (ImageView) itemView.findViewById(R.id.imgViewCover);
                txtBookName = (TextView) itemView.findViewById(R.id.txtBookName);
                txtAuthor = (TextView) itemView.findViewById(R.id.txtAuthor);
                txtBookSummary = (TextView) itemView.findViewById(R.id.txtBookSummary);
                imgViewCollect = (ImageView) itemView.findViewById(R.id.imgViewCollect);
                txtCollect = (TextView) itemView.findViewById(R.id.txtCollect);
                llytAddCollect = (LinearLayout) itemView.findViewById(R.id.llytAddCollect);
                llytWriteNote = (LinearLayout) itemView.findViewById(R.id.llytWriteNote);
            } else if (viewType == BOOKLIST) {
                txtBooklistName = (TextView) itemView.findViewById(R.id.txtBooklistName);
                txtNameAndCount = (TextView) itemView.findViewById(R.id.txtNameAndCount);
                txtDateTime = (TextView) itemView.findViewById(R.id.txtDateTime);
                rlytItemView = (RelativeLayout) itemView.findViewById(R.id.rlytItemView);
            }
        }

        /**
         * Null items are skipped, which leaves the row's previous contents in place.
         */
        public void bindItem(Object object) {
            if (object == null) {
                return;
            }
            if (viewType == BOOK) {
                final Book book = (Book) object;
                // Covers are cached in memory and on disk and decoded as RGB_565, which uses two
                // bytes per pixel instead of four.
                ImageLoader.getInstance().displayImage(book.getCoverUrl(), imgViewCover, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());
                txtBookName.setText(book.getBookName());
                txtAuthor.setText(book.getAuthor());
                txtBookSummary.setText(book.getBookInfo());
                // A hasCollected of 0 shows the add icon and the collect text; any other value
                // shows the collected state.
                if (book.getHasCollected() == 0) {
                    imgViewCollect.setImageResource(R.drawable.ic_add_book);
                    txtCollect.setText(R.string.collect);
                } else {
                    imgViewCollect.setImageResource(R.drawable.ic_collected);
                    txtCollect.setText(R.string.collected);
                }

                // Each bind installs fresh listeners that capture this row's book, so a recycled
                // view calls back with its current item.
                imgViewCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bookListener.gotoBookDetal(book);
                    }
                });

                llytAddCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bookListener.collectBook(book);
                    }
                });

                llytWriteNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bookListener.gotoWriteNote(book);
                    }
                });
            } else if (viewType == BOOKLIST) {
                final Booklist booklist = (Booklist) object;
                txtBooklistName.setText(booklist.getListName());
                // Shows the recommend name followed by the book count; a count of 5, for example,
                // gives "name(5本书)".
                txtNameAndCount.setText(booklist.getRecommendName() + "(" + booklist.getBookCount() + "本书)");
                txtDateTime.setText(booklist.getRecommendDate());

                rlytItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        booklistListener.click(booklist);
                    }
                });
            }
        }
    }

    /**
     * Set by BookListActivity; book row clicks call it directly.
     */
    private BookListener bookListener;

    public interface BookListener {
        void gotoBookDetal(Book book);

        void collectBook(Book book);

        void gotoWriteNote(Book book);
    }

    /**
     * Set by BooklistListActivity and called when a booklist row is tapped.
     */
    private BooklistListener booklistListener;

    public interface BooklistListener {
        void click(Booklist booklist);
    }
}
