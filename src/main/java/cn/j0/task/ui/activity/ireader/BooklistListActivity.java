/*
 * Fetches the booklists for the current session user and lists them through a BooklistAdapter that
 * is given no books, so every row is a booklist row. A 200 status parses results.booklists; other
 * statuses and network errors end in a toast. Tapping a row opens BookListActivity with the
 * booklist as the "bookList" Parcelable, which sends that screen down its booklist-detail branch.
 */
package cn.j0.task.ui.activity.ireader;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.IReaderApi;
import cn.j0.task.dao.bean.ireader.Booklist;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.DividerItemDecoration;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.List;

/**
 * 书单列表
 */
@ContentView(R.layout.activity_booklist_list)
public class BooklistListActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private List<Booklist> booklistList;
    private BooklistAdapter adapter;

    @Override
    protected void preOnCreate() {

    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // The request starts once the toolbar is set; the progress view spins until either
        // callback stops it.
        setAppSupportActionBar(toolbar, R.string.all_booklist);

        asyncGetBookList();
    }

    private void asyncGetBookList() {
        progressView.start();
        IReaderApi.getInstance().getBookList(Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                progressView.stop();
                int status = response.getInteger("status");
                if (status == 200) { // 请求成功
                    // 解析数据
                    JSONObject results = response.getJSONObject("results");
                    booklistList = Booklist.booklistFromJsonArray(results.getJSONArray("booklists"));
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

    private void updateView() {
        // A null or empty result shows a no-booklist toast and leaves the RecyclerView without an
        // adapter.
        if (booklistList == null || booklistList.isEmpty()) {
            showToastText(R.string.no_booklist);
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        adapter = new BooklistAdapter(this, null, booklistList);
        recyclerView.setAdapter(adapter);
        adapter.setOnBooklistListener(new BooklistAdapter.BooklistListener() {
            @Override
            public void click(Booklist booklist) {
                Bundle bundle = new Bundle();
                // The key must match the "bookList" extra read in BookListActivity.preOnCreate.
                bundle.putParcelable("bookList", booklist);
                gotoActivity(BookListActivity.class, bundle);
            }
        });
    }

}
