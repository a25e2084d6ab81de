/*
 * Binds a list of books to a horizontal list of items showing a cover image and a title, loading
 * covers through the shared ImageLoader with memory and disk caching. The list is the
 * constructor's own reference, so changes the caller makes show after a notify call; a null list
 * shows no items. A click on an item reports its current layout position to the listener set
 * through setOnItemClickListener.
 */
package cn.j0.task.ui.activity.ireader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.ireader.Book;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 电子书首页横向滚动的热门图书：每项是封面加书名。
 */
public class HotBooksAdapter extends RecyclerView.Adapter<HotBooksAdapter.HotBookViewHolder> {

    private LayoutInflater inflater;
    private List<Book> bookList;
    private OnItemClickListener onItemClickListener;
    /**
     * Built once and used for every cover; RGB_565 takes two bytes per pixel instead of four,
     * halving cover memory at the cost of transparency.
     */
    private DisplayImageOptions options;

    public HotBooksAdapter(Activity activity, List<Book> bookList) {
        this.bookList = bookList;
        inflater = LayoutInflater.from(activity);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HotBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotBookViewHolder(inflater.inflate(R.layout.list_hot_books_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final HotBookViewHolder holder, int position) {
        Book book = bookList.get(position);
        // Called on every bind, so a recycled item is given the cover of its new book.
        ImageLoader.getInstance().displayImage(book.getCoverUrl(), holder.imgViewCover, options);
        holder.txtBookName.setText(book.getBookName());
        // A new click listener is set on each bind; it reads the listener field at click time, so
        // a listener set after binding still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时再取位置，回收复用的项也报告它当前的位置
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; with no items nothing is bound, so onBindViewHolder needs
        // no null check.
        return bookList == null ? 0 : bookList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Both child views are looked up once, when the item is inflated, so binding needs no
     * findViewById.
     */
    static class HotBookViewHolder extends RecyclerView.ViewHolder {
        ImageView imgViewCover;
        TextView txtBookName;

        HotBookViewHolder(View itemView) {
            super(itemView);
            imgViewCover = (ImageView) itemView.findViewById(R.id.imgViewCover);
            txtBookName = (TextView) itemView.findViewById(R.id.txtBookName);
        }
    }
}
