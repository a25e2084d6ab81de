/*
 * Shows the signed-in user's point history as a paged list, first page only at start, later pages
 * loaded as the user scrolls to the bottom. postOnCreate sets up the adapter and makes the first
 * request, and asyncGetPointHistory appends each page to pointHistoryList and reloads the adapter.
 * The scroll listener is installed only after the first page fills a whole page. Three fields
 * coordinate paging between the listener and the callbacks: finish (no request in flight), pageNum
 * and pageFailed. The options menu opens ScoreRulesActivity with the rules address as the "url"
 * extra.
 */
package cn.j0.task.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.PointHistory;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 积分记录界面。
 */
@ContentView(R.layout.activity_point_history)
public class PointHistoryActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    /**
     * Loading footer shown under the list only while a next-page request is in flight; it is added
     * in onScroll and removed when that request ends.
     */
    private View footView;

    /**
     * Passed to ScoreRulesActivity under the "url" key, which it reads with getStringExtra and
     * loads.
     */
    private final String SCORE_RULES_URL ="http://scores.example/api2/task/scorerules.html";

    /**
     * The one list the adapter shows; every page is appended here, so rows are never replaced,
     * only added.
     */
    private List<PointHistory> pointHistoryList;
    private BaseAdapter adapter;
    /**
     * True when no next-page request is pending. onScroll clears it before asking for a page, and
     * the success and error callbacks of non-first requests set it back, so only one page load can
     * run at a time.
     */
    private boolean finish = true;

    /**
     * Rows per page. The row count is compared with pageSize * pageNum to tell whether the last
     * page came back full.
     */
    private int pageSize = 20;
    /**
     * This is 1-based. It is raised before each next-page request and lowered again on the next
     * scroll after that request failed, so the failed page can be asked for again.
     */
    private int pageNum = 1;
    /**
     * Set when a next-page request fails, so the user's next scroll lowers pageNum again.
     */
    private boolean pageFailed = false;

    /**
     * Starts this screen from the given activity with a plain intent and no extras.
     */
    public static void launch(Activity from) {
        from.startActivity(new Intent(from, PointHistoryActivity.class));
    }


    @Override
    protected void preOnCreate() {
        // Created before the layout is bound so postOnCreate can hand it to the adapter.
        pointHistoryList = new ArrayList<>();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.point_history);
        // Inflated without a parent; it is only attached to the ListView as a footer.
        footView = View.inflate(this, R.layout.footview_comment_list, null);
        // Adding the footer before setAdapter makes the ListView wrap the adapter for
        // header/footer support, which older platform versions require before a footer can be
        // added later. It is removed again at once so no footer shows until a page loads.
        listView.addFooterView(footView);
        listView.setAdapter(adapter = new BaseAdapter<PointHistory>(this, pointHistoryList, R.layout.list_point_history_item) {
            @Override
            public void convert(ViewHolder helper, PointHistory item) {
                // Maps the point type to a row icon. Types 1 and 4 share the same icon, and any
                // type outside 1 to 6 falls back to the app logo.
                int typeDrawableId;
                int type = item.getPointType();
                if (type == 1) {
                    typeDrawableId = R.drawable.ic_point_history_xclass;
                } else if (type == 2) {
                    typeDrawableId = R.drawable.ic_point_history_assing_task;
                } else if (type == 3) {
                    typeDrawableId = R.drawable.ic_point_history_micro;
                } else if (type == 4) {
                    typeDrawableId = R.drawable.ic_point_history_xclass;
                } else if (type == 5) {
                    typeDrawableId = R.drawable.ic_point_history_clockin;
                } else if (type == 6) {
                    typeDrawableId = R.drawable.ic_point_history_xclass_share;
                } else {
                    typeDrawableId = R.drawable.app_logo_100;
                }
                helper.setImageResource(R.id.imgViewType, typeDrawableId);
                helper.setText(R.id.txtMemo, item.getMemo());
                helper.setText(R.id.txtCreateDatetime, DateUtil.toFriendlyDate(item.getCreateDatetime()));
                // State 1 shows the value as a gain and any other state as a loss. For example,
                // pointValue 5 shows as "+5" with state 1 and "-5" otherwise.
                if (item.getState() == 1) {
                    helper.setText(R.id.txtValue, "+" + item.getPointValue());
                } else {
                    helper.setText(R.id.txtValue, "-" + item.getPointValue());
                }
            }
        });
        listView.removeFooterView(footView);
        // First load: shows the progress spinner and, when done, decides whether paging is
        // enabled.
        asyncGetPointHistory(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 填充menu项
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        // The shared one-item menu is relabelled as the score-rules entry.
        menu.findItem(R.id.action_menu).setTitle(getString(R.string.score_rule_text));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // 标题栏返回键
                backtoActivity();
                // The home button is handled here and returns true without calling super.
                handled = true;
                break;
            case R.id.action_menu:
                // 积分规则，之后继续交给父类处理
                Bundle bundle = new Bundle();
                bundle.putString("url", SCORE_RULES_URL);
                gotoActivity(ScoreRulesActivity.class, bundle);
            default:
                // Reached both from default and, by fall-through, after the score-rules screen is
                // started, so for that item the result is whatever super returns.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * 获取积分记录
     */
    private void asyncGetPointHistory(final boolean isFirst) {
        // Only the first load uses the spinner; later pages use the list footer instead.
        if (isFirst) {
            progressView.start();
        }
        // Requests page pageNum for the current session user's uuid; pageNum has already been
        // raised by onScroll for a next-page call.
        GroupApi.getInstance().getPointHistory(pageNum,
                Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
                    @Override
                    public void success(JSONObject response) {
                        int status = response.getInteger("status");
                        if (status == 200) {
                            List<PointHistory> list = PointHistory.pointHistoryListFormJSONObject(response);
                            // An empty or null page adds nothing, so the row count stays the same.
                            // A short page then never equals pageSize * pageNum and paging stops.
                            if (list != null && !list.isEmpty()) {
                                pointHistoryList.addAll(list);
                                adapter.reloadData(pointHistoryList);
                            }
                        } else {
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                            // A server error on the first page does not set pageFailed, since no
                            // next page was asked for yet.
                            if (!isFirst) {
                                pageFailed = true;
                            }
                        }
                        if (isFirst) {
                            progressView.stop();
                            // Paging is enabled only when the first page came back full. With 20
                            // rows the listener is set, and with 7 rows, or 0 after a failure,
                            // there is never a next-page request.
                            if (pointHistoryList.size() >= pageSize) {
                                listView.setOnScrollListener(new PointHistoryOnScrollListener());
                            }
                        } else {
                            finish = true;
                            // Only removes the footer when one is attached, so a repeated call
                            // after it is already gone has no effect.
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        // Mirrors the success path: a failed first load just stops the spinner,
                        // and a failed later page marks pageFailed and ends the in-flight state.
                        if (isFirst) {
                            progressView.stop();
                            if (pointHistoryList.size() >= pageSize) {
                                listView.setOnScrollListener(new PointHistoryOnScrollListener());
                            }
                        } else {
                            pageFailed = true;
                            finish = true;
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                        // Shown for both first and later page failures, after the UI state is
                        // restored.
                        showToastText("请求失败!");
                    }
                });
    }


    /**
     * listView滚动监听
     */
    private final class PointHistoryOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Lowered here rather than on failure, so the relayout after a failed page does not
            // ask for it again at once.
            if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                pageFailed = false;
                pageNum--;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // 判断滑动底部的逻辑
            int totalCount = firstVisibleItem + visibleItemCount;
            // The last visible position must reach the end of the list, the row count must be an
            // exact multiple of full pages, and no request may be pending. With 20 rows and
            // pageNum 1, 20 == 20 * 1 triggers page 2. If page 2 fails, pageNum stays 2 and 20 !=
            // 40 blocks retries until a touch scroll lowers pageNum to 1 again.
            if (totalCount == totalItemCount && totalCount == pageSize * pageNum && finish) {
                // Cleared before the request so further onScroll calls during the same fling
                // cannot send page pageNum twice.
                finish = false;
                listView.addFooterView(footView);
                pageNum++;
                asyncGetPointHistory(false);
            }
        }
    }
}
