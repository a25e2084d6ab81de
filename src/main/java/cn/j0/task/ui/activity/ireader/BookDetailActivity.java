/*
 * Shows one book's details, its notes and its comments in a single list, and lets the user post a
 * comment. preOnCreate takes the book from the intent. postOnCreate starts the detail request,
 * whose success replaces book, noteList and commentList and builds the BookDetailAdapter over
 * them. Sending a comment and the two KVO note events change those lists and then ask the adapter
 * to redraw. The observers registered in preOnCreate are removed in onDestroy, so the two steps
 * must stay paired.
 */
package cn.j0.task.ui.activity.ireader;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.IReaderApi;
import cn.j0.task.dao.bean.ireader.Book;
import cn.j0.task.dao.bean.ireader.BookComment;
import cn.j0.task.dao.bean.ireader.BookNote;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.KVO;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_book_detail)
public class BookDetailActivity extends BaseActivity implements KVO.Observer {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.edtNewComment)
    private EditText edtNewComment;


    /**
     * Starts as the intent's parcel, or as a bare book holding only an id, and is replaced by the
     * parsed server copy once the detail request succeeds.
     */
    private Book book;
    /**
     * Both lists stay null until the detail request succeeds; code that adds to them first creates
     * an empty list if one is still null.
     */
    private List<BookNote> noteList;
    private List<BookComment> commentList;

    private BookDetailAdapter adapter;

    @Override
    protected void preOnCreate() {
        // Registered before the view is built, so note edits or additions made in another screen
        // while this one is alive reach onEvent.
        BaseApplication.getInstance().getKvo().registerObserver("editBookNoteSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("newBookNoteSuccess", this);
        book = getIntent().getParcelableExtra("book");
        // Some callers pass only the int "bookId"; the detail request then fills in the rest.
        if (book == null) {
            book = new Book();
            book.setBookId(getIntent().getIntExtra("bookId", 0));
        }
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // The title here comes from whatever book preOnCreate produced; the success callback sets
        // it again from the server copy.
        setAppSupportActionBar(toolbar, book.getBookName());
        asyncGetBookDetail();
    }

    /**
     * Requests the book, its notes and its comments for the current user's uuid; the progress
     * spinner runs until either callback stops it.
     */
    private void asyncGetBookDetail() {
        progressView.start();
        IReaderApi.getInstance().getBookDetail(
                book.getBookId(),
                Session.getInstance().getCurrentUser().getUuid(),
                new FastJsonCallback(this) {
                    @Override
                    public void success(JSONObject response) {
                        progressView.stop();
                        int status = response.getInteger("status");
                        // Only status 200 carries "results"; any other status shows a toast built
                        // from the status and the server message, and the list stays unbuilt.
                        if (status == 200) {
                            JSONObject result = response.getJSONObject("results");
                            book = Book.bookDetailFromJsonObject(result.getJSONObject("book"));
                            getSupportActionBar().setTitle(book.getBookName());
                            noteList = BookNote.bookNotesFromJsonArray(result.getJSONArray("bookNotes"));
                            commentList = BookComment.bookCommentsFromJsonArray(result.getJSONArray("comments"));
                            updateView();
                        } else {
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }

                    }

                    @Override
                    public void error(Throwable error) {
                        progressView.stop();
                        showToastText("请求失败!");
                    }
                }
        );
    }


    /**
     * The adapter exists only after data arrives, so onEvent ignores note events before then; the
     * send listener is also attached only here.
     */
    private void updateView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BookDetailAdapter(this, this.book, this.noteList, this.commentList);
        recyclerView.setAdapter(adapter);


        edtNewComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    // 发送
                    if (!TextUtils.isEmpty(edtNewComment.getText()))
                        sendNewComment(edtNewComment.getText().toString());
                }
                // Returning true consumes every editor action, not only send, so the keyboard's
                // default handling never runs for this field.
                return true;
            }
        });
    }

    /**
     * 发送一条评论
     */
    private void sendNewComment(String comment) {
        showLoadingDialog();
        IReaderApi.getInstance().sendBookComment(
                book.getBookId(),
                comment,
                Session.getInstance().getCurrentUser().getUuid(),
                new FastJsonCallback(this) {
                    @Override
                    public void success(JSONObject response) {
                        closeLoadingDialog();
                        int status = response.getInteger("status");
                        if (status == 200) {
                            // The input is cleared only on status 200, so a rejected comment stays
                            // in the box.
                            edtNewComment.setText("");
                            JSONObject result = response.getJSONObject("results");
                            BookComment newBookComment = BookComment.newBookCommentFromJsonObject(result);
                            if (newBookComment != null) {

                                if(commentList == null) {
                                    commentList = new ArrayList<>();
                                }
                                commentList.add(0, newBookComment);
                                adapter.reloadCommentListData(commentList);

                                // Mirrors the adapter's rows: row 0 is the book and row 1 the note
                                // header, followed by the notes and the comment header when notes
                                // exist. With 3 notes, 1 + (1 + 3) = 5, and ++ gives 6, the first
                                // comment row; with no notes the result is 2.
                                int position = 1;
                                if(noteList != null && !noteList.isEmpty()) {
                                    position += (1 + noteList.size());
                                }
                                position ++;
                                recyclerView.scrollToPosition(position);
                            }
                        } else {
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        closeLoadingDialog();
                        showToastText("请求失败!");
                    }
                }
        );
    }


    @Override
    public void onEvent(String s, Object... objects) {
        if(s.equals("editBookNoteSuccess")) {
            BookNote bookNote = (BookNote) objects[0];
            // Before the detail loads there is no list or adapter to update, so the event is
            // dropped.
            if(noteList == null || adapter == null) {
                return;
            }
            // Copies the edited fields onto the first note with the same id, keeping the object
            // already in the list; if no id matches, nothing changes and the reload only redraws.
            for(BookNote note : noteList) {
                if(note.getBookNoteId() == bookNote.getBookNoteId()) {
                    note.setBookAttachments(bookNote.getBookAttachments());
                    note.setBookId(bookNote.getBookId());
                    note.setBookName(bookNote.getBookName());
                    note.setNoteContent(bookNote.getNoteContent());
                    note.setNoteDate(bookNote.getNoteDate());
                    note.setBookNoteId(bookNote.getBookNoteId());
                    break;
                }
            }
            adapter.reloadNoteListData(noteList);
        } else if(s.equals("newBookNoteSuccess")) {
            BookNote bookNote = (BookNote) objects[0];
            if(adapter == null) {
                return;
            }
            if(noteList == null) {
                noteList = new ArrayList<>();
            }
            // Prepended so the newest note appears first, directly under the note header.
            noteList.add(0, bookNote);
            adapter.reloadNoteListData(noteList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same two names as preOnCreate, so the KVO registry stops calling this
        // destroyed activity.
        BaseApplication.getInstance().getKvo().removeObserver("editBookNoteSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("newBookNoteSuccess", this);
    }
}
