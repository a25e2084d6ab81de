/*
 * Flattens one book's details into RecyclerView rows: row 0 is the book header and row 1 the note
 * header, followed by the notes, a comment header only when notes exist, and then the comments.
 * getItemCount, getItemViewType and onBindViewHolder each recompute that layout from the two list
 * sizes, so a change to one must be matched in the others. Header rows are filled once in
 * BookDetailViewHolder's constructor, while note and comment rows are filled in bindItem. The book
 * header also folds a long summary into tappable expand/collapse text driven by the adapter-wide
 * status field.
 */
package cn.j0.task.ui.activity.ireader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.ireader.Book;
import cn.j0.task.dao.bean.ireader.BookComment;
import cn.j0.task.dao.bean.ireader.BookNote;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String bookSummaryShow;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and the
     * view holder; they must stay distinct.
     */
    private final int BOOK_INFO = 1;
    private final int NOTE_HEAD_VIEW = 2;
    private final int NOTE = 3;
    private final int COMMENT_HEAD_VIEW = 4;
    private final int COMMENT = 5;
    /**
     * Summaries of at least this many characters are shown folded to their first MAX_LENGTH
     * characters plus "...".
     */
    private final int MAX_LENGTH = 50;
    private final int STATUS_UP = 1;
    private final int STATUS_DOWN = 2;

    /**
     * Kept in the adapter rather than per holder; starting at STATUS_UP means the first
     * changStatus call folds the summary.
     */
    private int status = STATUS_UP;
    private LayoutInflater inflater;
    private Activity activity;

    private List<BookNote> noteList;
    private List<BookComment> commentList;
    private Book book;

    public BookDetailAdapter(Activity activity, Book book, List<BookNote> noteList, List<BookComment> commentList) {
        this.noteList = noteList;
        this.commentList = commentList;
        this.book = book;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        reloadData(this.noteList, this.commentList);
    }

    public void reloadData(List<BookNote> noteList, List<BookComment> commentList) {
        this.commentList = commentList;
        // A null list becomes an empty one, since getItemCount and getItemViewType call size() on
        // both lists.
        if (this.commentList == null)
            this.commentList = new ArrayList<>(1);

        if (this.noteList == null)
            this.noteList = new ArrayList<>(1);
        notifyDataSetChanged();
    }

    public void reloadNoteListData(List<BookNote> noteList) {
        if (this.noteList == null)
            this.noteList = new ArrayList<>(1);
        notifyDataSetChanged();
    }

    public void reloadCommentListData(List<BookComment> commentList) {
        this.commentList = commentList;
        if (this.commentList == null)
            this.commentList = new ArrayList<>(1);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == BOOK_INFO) {

            view = inflater.inflate(R.layout.headview_book_detail, parent, false);
        } else if (viewType == NOTE_HEAD_VIEW) {

            view = inflater.inflate(R.layout.headview_my_note, parent, false);
        } else if (viewType == NOTE) {
            view = inflater.inflate(R.layout.list_book_note_list, parent, false);
        } else if (viewType == COMMENT_HEAD_VIEW) {
            view = inflater.inflate(R.layout.headview_book_comment, parent, false);
        } else if (viewType == COMMENT) {
            view = inflater.inflate(R.layout.list_book_comment_list, parent, false);
        }
        return new BookDetailViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookDetailViewHolder viewHolder = (BookDetailViewHolder) holder;

        int type = viewHolder.viewType;
        if (type == NOTE) {
            // Skips row 0 (book) and row 1 (note header), so row 2 is note 0.
            int notePosition = position - 1 - 1;
            viewHolder.bindItem(noteList.get(notePosition));
        } else if (type == COMMENT) {
            int commentPosition = position - 1 - 1;
            // With notes present, the notes and the comment header also sit before the comments:
            // with 3 notes, row 6 gives 6 - 2 = 4, then 4 - 3 - 1 = 0, the first comment. With no
            // notes there is no comment header, so row 2 is comment 0.
            if (noteList.size() > 0)
                commentPosition = commentPosition - noteList.size() - 1;
            viewHolder.bindItem(commentList.get(commentPosition));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return BOOK_INFO;
        } else {
            // Row 1 is the note header even when the book has no notes; the comments then start
            // right after it.
            if (position == 1) {
                return NOTE_HEAD_VIEW;
            } else {
                if (noteList.size() > 0) {
                    if (position - 2 < noteList.size()) {
                        return NOTE;
                    } else if (position - 2 == noteList.size()) {
                        return COMMENT_HEAD_VIEW;
                    }
                }
                if (commentList.size() > 0)
                    return COMMENT;
            }
        }
        // Given getItemCount, every in-range position matches a case above, so this fallback is
        // not reached.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // One book row, plus each non-empty section's items and its header; for example, 3 notes
        // and 2 comments give 1 + 4 + 3 = 8. With comments but no notes, the row counted as the
        // comment header is the one getItemViewType shows as the note header.
        int s = 1;
        if (noteList.size() > 0)
            s += noteList.size() + 1;
        if (commentList.size() > 0)
            s += commentList.size() + 1;
        return s;
    }

    private class BookDetailViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set from the type given to onCreateViewHolder; only the view fields for that type are
         * non-null.
         */
        private int viewType;
        private TextView txtNoteContent;
        private TextView txtCommentContent;
        private LinearLayout llytEdtNote;
        private TextView txtBookSummary;

        BookDetailViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == BOOK_INFO) {
                // The cover is cached in memory and on disk and decoded as RGB_565, which takes
                // two bytes per pixel instead of four.
                ImageLoader.getInstance().displayImage(book.getCoverUrl(), (ImageView) itemView.findViewById(R.id.imgViewCover), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
                ((TextView) itemView.findViewById(R.id.txtBookName)).setText(book.getBookName());
                ((TextView) itemView.findViewById(R.id.txtAuthor)).setText(book.getAuthor());
                txtBookSummary = (TextView) itemView.findViewById(R.id.txtBookSummary);
                // Shorter summaries are shown in full with no toggle, while longer ones start
                // folded through changStatus; getBookInfo must be non-null here.
                if (book.getBookInfo().length() < MAX_LENGTH) {
                    txtBookSummary.setText(book.getBookInfo());
                } else {
                    changStatus();
                }

            } else if (viewType == NOTE_HEAD_VIEW) {
                itemView.findViewById(R.id.llytWriteNote).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // A new note passes only the book id, whereas a note row passes the whole
                        // BookNote; the cast requires this adapter to be created by
                        // BookDetailActivity.
                        bundle.putInt("bookId", book.getBookId());
                        ((BookDetailActivity)activity).gotoActivity(WriteNoteActivity.class, bundle);
                    }
                });
            } else if (viewType == NOTE) {
                txtNoteContent = (TextView) itemView.findViewById(R.id.txtNoteContent);
                llytEdtNote = (LinearLayout) itemView.findViewById(R.id.llytEdtNote);
            } else if (viewType == COMMENT) {
                txtCommentContent = (TextView) itemView.findViewById(R.id.txtCommentContent);
            }
        }

        public void bindItem(Object o) {
            if (o != null) {
                if (viewType == NOTE) {
                    final BookNote bookNote = (BookNote) o;
                    txtNoteContent.setText(bookNote.getNoteContent());
                    llytEdtNote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bookNote", bookNote);
                            ((BookDetailActivity)activity).gotoActivity(WriteNoteActivity.class, bundle);
                        }
                    });
                } else if (viewType == COMMENT) {
                    BookComment bookComment = (BookComment) o;
                    txtCommentContent.setText(bookComment.getContent());
                }
            }
        }


        /**
         * Toggles the summary between folded and full, and ends it with an arrow image that flips
         * it again when tapped.
         */
        private void changStatus() {
            txtBookSummary.setText("");
            Drawable drawable = null;
            if (status == STATUS_DOWN) {
                // up
                drawable = activity.getResources().getDrawable(R.drawable.icon_arrow_up);
                status = STATUS_UP;
                bookSummaryShow = book.getBookInfo();
                txtBookSummary.setMaxLines(10000);
            } else if (status == STATUS_UP) {
                // down
                drawable = activity.getResources().getDrawable(R.drawable.icon_arrow_down);
                status = STATUS_DOWN;
                txtBookSummary.setMaxLines(2);
                // Keeps characters 0 to 49 plus "...", so a 120-character summary becomes 53
                // characters; this runs only for summaries of at least MAX_LENGTH, so substring
                // stays in range.
                bookSummaryShow = book.getBookInfo().substring(0, MAX_LENGTH);
                bookSummaryShow = bookSummaryShow + "...";
            }
            String s = bookSummaryShow;
            s = s.substring(0, s.length());
            // ImageSpan draws the drawable at its bounds, which start empty, so without this the
            // arrow would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The extra "s" is a placeholder; both spans below cover exactly that one character,
            // so the arrow image replaces it and taps on it call changStatus.
            SpannableString spannable = new SpannableString(s.toString() + "s");
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(span, s.toString().length(), s.toString().length() + "s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan rightClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    changStatus();
                }
            };
            spannable.setSpan(rightClickableSpan, s.toString().length(), s.toString().length() + "s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtBookSummary.setText(spannable);
            // A ClickableSpan only receives taps when the TextView has a movement method set.
            txtBookSummary.setMovementMethod(new MyTouch());
        }
    }

}
