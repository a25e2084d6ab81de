/*
 * Shows the session user's collected books from IReaderApi as a shelf: rows of cover images built
 * by hand inside llytBookShelf, where each cover opens BookDetailActivity with its bookId. The
 * load starts when the fragment becomes visible to the user and is not repeated once a status 200
 * arrives. On failure txtLoadFailed appears, and tapping it retries. The KVO event
 * collectOrRemoveBookSuccess toggles one book in bookList by id, and updateView then rebuilds the
 * whole shelf.
 */
package cn.j0.task.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.IReaderApi;
import cn.j0.task.dao.bean.ireader.Book;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.ireader.BookDetailActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.KVO;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.ProgressView;

import java.util.List;

/**
 * 我的书架
 */
@ContentView(R.layout.fragment_my_books)
public class MyBooksFragment extends BaseFragment implements KVO.Observer {
    @ViewInject(R.id.llytBookShelf)
    private LinearLayout llytBookShelf;
    @ViewInject(R.id.txtLoadFailed)
    private TextView txtLoadFailed;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    /**
     * Set after the first successful load so later visibility changes do not reload the shelf.
     */
    private boolean isLoadFinished = false;
    /**
     * Null until the first successful load; updateView and the cover clicks read it, and onEvent
     * changes it in place.
     */
    private List<Book> bookList;

    @Override
    protected void initViewOnce(View view) {
        BaseApplication.getInstance().getKvo().registerObserver("collectOrRemoveBookSuccess", this);
        txtLoadFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure text is hidden before retrying, and the callbacks show it again if
                // this attempt also fails.
                txtLoadFailed.setVisibility(View.GONE);
                asyncGerCollectedBooks();
            }
        });
    }

    @Override
    protected void initViewAlways(View view) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {// 当用户可见时
            // After a failure the text stays visible, so becoming visible again does not reload;
            // only a tap on the text retries.
            if (!isLoadFinished && txtLoadFailed.getVisibility() == View.GONE) {
                asyncGerCollectedBooks();
            }
        }
    }

    /**
     * 加载已加入书架的书籍
     */
    private void asyncGerCollectedBooks() {
        progressView.start();
        IReaderApi.getInstance().getCollectedBooks(Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                // Set from the status first, so a non-200 reply also shows the failure text.
                isLoadFinished = response.getInteger("status") == 200;
                progressView.stop();
                if (!isLoadFinished) {
                    txtLoadFailed.setVisibility(View.VISIBLE);
                }
                final int status = response.getInteger("status");
                if (status == 200) {
                    JSONObject result = response.getJSONObject("results");
                    bookList = Book.collectedBooksFromJsonArray(result.getJSONArray("books"));
                    updateView();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();
                if (!isLoadFinished) {
                    txtLoadFailed.setVisibility(View.VISIBLE);
                }
                showToastText("请求失败!");
            }
        });
    }

    private void updateView() {
        if (llytBookShelf.getChildCount() != 0) {
            // Every call rebuilds all rows, so the rows drawn from an earlier list are dropped
            // first.
            llytBookShelf.removeAllViews();
        }
        // Clearing happens before this return, so removing the last book through onEvent leaves an
        // empty shelf.
        if (bookList == null || bookList.isEmpty()) {
            return;
        }
        // Each column is at least 140dp wide: if 140dp is 420px, a 1080px screen gives 1080 / 420
        // = 2 columns, each 540px wide.
        final int numCol = CommonUtil.getScreenWidth(getActivity()) / CommonUtil.dip2px(getActivity(), 140);
        final int viewWidth = CommonUtil.getScreenWidth(getActivity()) / numCol;
        // Row height is the screen width divided by one fewer than the column count, floored at 1
        // to avoid dividing by zero with a single column; 3 columns on a 1440px screen give rows
        // 720px tall.
        final int viewHight = CommonUtil.getScreenWidth(getActivity()) / Math.max(numCol - 1, 1);
        int numRow;
        // Ceiling division: 5 books in 2 columns give 3 rows.
        if (bookList.size() % numCol == 0) {
            numRow = bookList.size() / numCol;
        } else {
            numRow = bookList.size() / numCol + 1;
        }
        for (int i = 0; i < numRow; i++) {
            final int rowIndex = i;
            LinearLayout llytItem = new LinearLayout(getActivity());
            llytItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHight));
            llytItem.setOrientation(LinearLayout.HORIZONTAL);
            llytItem.setBackgroundResource(R.drawable.ic_book_list_bg_top);

            int itemCol = 0;
            // Only the last row can be short: with 5 books in 2 columns it holds 5 % 2 = 1 cover.
            if (i == numRow - 1 && bookList.size() % numCol != 0) {
                itemCol = bookList.size() % numCol;//最后一行
            } else {
                itemCol = numCol;
            }
            for (int j = 0; j < itemCol; j++) {
                final int colIndex = j;
                View itemView = View.inflate(getActivity(), R.layout.list_my_books_item, null);
                RelativeLayout rlytItemView = (RelativeLayout) itemView.findViewById(R.id.rlytItemView);
                ImageView imgViewCover = (ImageView) itemView.findViewById(R.id.imgViewCover);
                rlytItemView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHight));
                // RGB_565 uses 2 bytes per pixel instead of the 4 bytes of ARGB_8888, and each
                // cover is cached both in memory and on disk.
                ImageLoader.getInstance().displayImage(bookList.get(i * numCol + j).getCoverUrl(), imgViewCover,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build());
                rlytItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The list is read at tap time, and the captured row and column give back
                        // the index i * numCol + j.
                        bundle.putInt("bookId", bookList.get(rowIndex * numCol + colIndex).getBookId());
                        gotoActivity(BookDetailActivity.class, bundle);
                    }
                });
                llytItem.addView(itemView);
            }

            llytBookShelf.addView(llytItem);
            // Each row is followed by a 15dp strip drawn as the lower edge of the shelf.
            View lineView = new View(getActivity());
            lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getActivity(), 15)));
            lineView.setBackgroundResource(R.drawable.ic_book_list_bg_bottom);
            llytBookShelf.addView(lineView);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("collectOrRemoveBookSuccess")) {
            // Events that arrive before any successful load are ignored.
            if (bookList == null) {
                return;
            }
            Book targetBook = (Book) args[0];
            boolean isRemove = false;
            // Toggles by bookId: a book already on the shelf is removed, and otherwise targetBook
            // is appended. The loop breaks right after remove, so the for-each never advances over
            // the changed list.
            for (Book book : bookList) {
                if (book.getBookId() == targetBook.getBookId()) {
                    bookList.remove(book);
                    isRemove = true;
                    break;
                }
            }
            if (!isRemove) {
                bookList.add(targetBook);
            }
            updateView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViewOnce, so the KVO hub stops delivering events to this
        // fragment.
        BaseApplication.getInstance().getKvo().removeObserver("collectOrRemoveBookSuccess", this);
    }
}
