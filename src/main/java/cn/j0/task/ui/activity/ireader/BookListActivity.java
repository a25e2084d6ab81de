/*
 * Shows a list of books in one of three modes, chosen from intent extras read in preOnCreate: a
 * scanned code starts an ISBN search, a missing booklist loads hot books, and otherwise the given
 * booklist's books are fetched. Each request sends the current session user's uuid. On status 200
 * the code parses "results" into Book objects, and updateView then builds a BooklistAdapter that
 * holds only book rows. Other statuses show a message formatted by AppUtil, and network errors
 * show a toast. Tapping collect asks the server to toggle the book, then flips the local flag,
 * reloads the adapter and fires a "collectOrRemoveBookSuccess" event through the application's
 * KVO.
 */
package cn.j0.task.ui.activity.ireader;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.IReaderApi;
import cn.j0.task.dao.bean.ireader.Book;
import cn.j0.task.dao.bean.ireader.Booklist;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.DividerItemDecoration;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍列表
 */
@ContentView(R.layout.activity_book_list)
public class BookListActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    /**
     * Booklist passed in under "bookList"; null selects the hot-books mode.
     */
    private Booklist booklist;
    private BooklistAdapter adapter;
    /**
     * Rows shown by the adapter; the hot-books and booklist requests replace it whole, while the
     * scan path appends to it.
     */
    private List<Book> books;

    /* 扫码获得的数据 */
    private String codeString;

    @Override
    protected void preOnCreate() {
        // The key "bookList" matches the Parcelable extra that BooklistListActivity puts when a
        // booklist row is tapped.
        booklist = getIntent().getParcelableExtra("bookList");
        codeString = getIntent().getStringExtra("code");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // The scan branch is checked first, so a non-empty code wins even when a booklist extra is
        // also present.
        if (!TextUtils.isEmpty(codeString)) {  // 扫码思路
            // 先去服务器端查找，若没有再去豆瓣图书查找
            books = new ArrayList<>();
            setAppSupportActionBar(toolbar, R.string.scan_result);
            asyncSearchWithISBN();
        } else if (booklist == null) { // 热门书籍
            setAppSupportActionBar(toolbar, R.string.hot_books);
            asyncGetHotBooks();
        } else { // 其他的书单
            setAppSupportActionBar(toolbar, booklist.getListName());
            asyncGetBookListDetail();
        }
    }

    /* 利用ISBN号进行搜索书籍 */
    private void asyncSearchWithISBN() {
        progressView.start();
        IReaderApi.getInstance().searchWithISBN(codeString, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                int status = response.getInteger("status");
                if (status == 200) { // 请求成功
                    JSONObject results = response.getJSONObject("results");
                    Book book = Book.bookDetailFromJsonObject(results.getJSONObject("book"));
                    // A null parse result means the server has no such book; on that branch the
                    // progress view is left running for the fallback lookup.
                    if (book != null) {
                        progressView.stop();
                        books.add(book);
                        updateView();
                    } else { // 没这本书，再去豆瓣图书那里找找看
                        asyncSearchWithDouBan();
                    }
                } else {
                    progressView.stop();
                    // AppUtil combines the status and the server's "message" into the toast text.
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable ex) {
                progressView.stop();
                showToastText("请求失败!");
            }
        });
    }

    /* 去豆瓣图书找找看 */
    private void asyncSearchWithDouBan() {
    }

    /* 把新书提交到服务器端保存，并读取返回的书籍 */
    private void asyncNewBookToBookCollect(String jsonObject) {
        // Posts the given JSON string with the user's uuid. On success the returned book is
        // appended to books, which must already exist as it does in the scan branch. A null book
        // makes the code show an invalid-ISBN toast and go back to the previous screen.
        IReaderApi.getInstance().newBookToBookCollect(jsonObject, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                progressView.stop();
                int status = response.getInteger("status");
                if (status == 200) {
                    JSONObject results = response.getJSONObject("results");
                    Book book = Book.bookDetailFromJsonObject(results.getJSONObject("book"));
                    if (book != null) {
                        books.add(book);
                        updateView();
                    } else { // 没有此本书
                        showToastText("此ISBN号无效!");
                        backtoActivity(); // 返回上一个界面吧
                    }
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable ex) {
                progressView.stop();
                showToastText("请求失败!");
            }
        });
    }

    /* 获取热门书籍 */
    private void asyncGetHotBooks() {
        progressView.start();
        IReaderApi.getInstance().getHotBooks(Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                progressView.stop();
                int status = response.getInteger("status");
                if (status == 200) {
                    JSONObject results = response.getJSONObject("results");
                    // Assigns a freshly parsed list, so whatever books held before is dropped.
                    books = Book.booklistDetailFromJsonArray(results.getJSONArray("books"));
                    updateView();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable ex) {
                progressView.stop();
                showToastText("请求失败!");
            }
        });
    }

    /* 获取书单详情 */
    private void asyncGetBookListDetail() {
        progressView.start();
        IReaderApi.getInstance().getBooklistDetail(booklist.getBooklistId(), Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                progressView.stop();
                int status = response.getInteger("status");
                if (status == 200) { // 请求成功
                    // 解析数据
                    JSONObject results = response.getJSONObject("results");
                    books = Book.booklistDetailFromJsonArray(results.getJSONArray("books"));
                    updateView();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable ex) {
                progressView.stop();
                showToastText("请求失败!");
            }
        });
    }

    /* 更新视图 */
    private void updateView() {
        // Builds a new layout manager, divider and adapter on each call; the adapter gets null for
        // booklists, so every row is a book row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        adapter = new BooklistAdapter(this, books, null);
        recyclerView.setAdapter(adapter);
        // Detail and write-note both pass only the bookId in a Bundle; collect goes through
        // asyncCollectBook.
        adapter.setOnBookListener(new BooklistAdapter.BookListener() {
            @Override
            public void gotoBookDetal(Book book) {
                Bundle bundle = new Bundle();
                bundle.putInt("bookId", book.getBookId());
                gotoActivity(BookDetailActivity.class, bundle);
            }

            @Override
            public void collectBook(Book book) {
                asyncCollectBook(book);
            }

            @Override
            public void gotoWriteNote(Book book) {
                Bundle bundle = new Bundle();
                bundle.putInt("bookId", book.getBookId());
                gotoActivity(WriteNoteActivity.class, bundle);
            }
        });
    }

    /* 收藏书籍/取消收藏书籍 */
    private void asyncCollectBook(final Book book) {
        // A loading dialog, not the progress view, covers the collect request, and both callbacks
        // close it.
        showLoadingDialog();
        IReaderApi.getInstance().collectBook(book.getBookId(), Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(final JSONObject response) {
                closeLoadingDialog();
                int status = response.getInteger("status");
                if (status == 200) {
                    // The local flag is flipped only after the server reports status 200, so a
                    // failed request leaves the row unchanged.
                    refreshListView(book);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable ex) {
                closeLoadingDialog();
                showToastText("请求失败!");
            }
        });
    }

    private void refreshListView(Book book) {
        // Matches by bookId rather than object identity and stops at the first match; a flag of 0
        // becomes 1, and any other value becomes 0.
        for (Book b : books) {
            if (b.getBookId() == book.getBookId()) {
                b.setHasCollected(b.getHasCollected() == 0 ? 1 : 0);
                break;
            }
        }
        // Reloading with the same list redraws the rows with the new collect icon and text; the
        // event is then fired with the book that was tapped.
        adapter.reloadData(books, null);
        // 发布通知
        BaseApplication.getInstance().getKvo().fire("collectOrRemoveBookSuccess", book);
    }

}
