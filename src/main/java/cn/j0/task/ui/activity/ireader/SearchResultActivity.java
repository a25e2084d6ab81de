/*
 * Shows the lists sent by IReaderMainActivity's search in one BooklistAdapter, which gets null for
 * a list that is missing or empty. Item callbacks open book detail, note writing or a booklist,
 * passing an id or a parcelable in a Bundle. Collecting a book calls the API; on status 200,
 * refreshListView flips the book's collected flag locally, reloads the adapter and fires a
 * collectOrRemoveBookSuccess event with the book.
 */
package cn.j0.task.ui.activity.ireader;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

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

import java.util.List;

@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private BooklistAdapter adapter ;

    /**
     * Both lists come from intent extras in preOnCreate and may be null.
     */
    private List<Book> bookList ;
    private List<Booklist> booklistList ;

    @Override
    protected void preOnCreate() {

        bookList = getIntent().getParcelableArrayListExtra("bookList");
        booklistList = getIntent().getParcelableArrayListExtra("booklistList");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {

        setAppSupportActionBar(toolbar,R.string.search_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // A null list and an empty one are handled alike; when both are absent the adapter stays
        // null and the list shows nothing.
        if(bookList != null && !bookList.isEmpty()){

            if(booklistList != null && !booklistList.isEmpty()){
                adapter = new BooklistAdapter(this,bookList,booklistList);
            }else{
                adapter = new BooklistAdapter(this,bookList,null);
            }
        }else if(booklistList != null && !booklistList.isEmpty()){
            adapter = new BooklistAdapter(this,null,booklistList);
        }

        recyclerView.setAdapter(adapter);
        // No results at all: there is no adapter to attach listeners to
        if(adapter == null){
            return ;
        }
        adapter.setOnBookListener(new BooklistAdapter.BookListener() {
            @Override
            public void gotoBookDetal(Book book) {

                Bundle bundle = new Bundle() ;
                bundle.putInt("bookId",book.getBookId());
                gotoActivity(BookDetailActivity.class,bundle);
            }

            @Override
            public void collectBook(Book book) {

                asyncCollectBook(book);
            }

            @Override
            public void gotoWriteNote(Book book) {

                Bundle bundle = new Bundle() ;
                bundle.putInt("bookId",book.getBookId());
                gotoActivity(WriteNoteActivity.class,bundle);
            }
        });

        adapter.setOnBooklistListener(new BooklistAdapter.BooklistListener() {
            @Override
            public void click(Booklist booklist) {

                Bundle bundle = new Bundle() ;
                // A single Booklist parcelable is passed under the key bookList.
                bundle.putParcelable("bookList",booklist);
                gotoActivity(BookListActivity.class,bundle);
            }
        });
    }

    /**
     * book is final so the callback can hand it to refreshListView.
     */
    private void asyncCollectBook(final Book book) {

        showLoadingDialog();
        IReaderApi.getInstance().collectBook(book.getBookId(), Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {

                closeLoadingDialog();

                int status = response.getInteger("status") ;

                // A toast is shown for a status other than 200, and the local list is not touched.
                if(status == 200){

                    refreshListView(book);

                }else{
                    showToastText(AppUtil.getFormatMessage(status,response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {

                closeLoadingDialog();
                showToastText("请求失败!");
            }
        });
    }

    private void refreshListView(Book targetBook){

        // Only the first item with a matching bookId changes: 0 becomes 1, and any other value
        // becomes 0.
        for(Book book : bookList){

            if(book.getBookId() == targetBook.getBookId()){
                book.setHasCollected(book.getHasCollected() == 0 ? 1 : 0);
                break ;
            }
        }

        // The adapter is reloaded with both lists, then the event goes out with the book from the
        // callback.
        adapter.reloadData(bookList,booklistList);
        BaseApplication.getInstance().getKvo().fire("collectOrRemoveBookSuccess",targetBook);
    }
}
