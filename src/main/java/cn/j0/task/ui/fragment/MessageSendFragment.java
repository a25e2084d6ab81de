/*
 * Shows a paged list of messages fetched from GroupApi for the session user and opens a message's
 * detail screen on tap. initViewOnce builds the list and adapter, and asyncGetMessage then fetches
 * page 1. MessageOnScrollListener is attached only when that first page comes back full, and it
 * then asks for each further page once the last row is visible. The scroll listener and the
 * request callbacks share pageNum, finish, pageFailed and newMsgCount, which keep one page request
 * in flight at a time and allow a failed page to be retried. Messages created elsewhere arrive
 * through the KVO event createNewMsgSuccess and are put at the top.
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Message;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.message.MessageActivity;
import cn.j0.task.ui.activity.message.MessageDetailActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_message)
public class MessageSendFragment extends BaseFragment implements KVO.Observer {
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    private BaseAdapter adapter;
    private List<Message> messageList;
    private User user;
    private MessageActivity activity;

    /**
     * True while no next-page request is in flight; onScroll clears it before a request, and both
     * callbacks set it back for later pages.
     */
    private boolean finish = true;
    private int pageSize = 20;// 每页请求数
    private int pageNum = 1;// 页码
    private boolean pageFailed = false;// a next page failed: the user's next scroll lowers pageNum
    private int newMsgCount = 0;// messages prepended through KVO
    /**
     * Loading row that hangs under the list only while a later page is being fetched.
     */
    private View footView;

    @Override
    protected void initViewAlways(View view) {

    }

    @Override
    protected void initViewOnce(View view) {
        BaseApplication.getInstance().getKvo().registerObserver("createNewMsgSuccess", this);
        activity = (MessageActivity) getActivity();
        user = Session.getInstance().getCurrentUser();
        messageList = new ArrayList<>();

        footView = View.inflate(activity, R.layout.footview_comment_list, null);
        // The footer is added before setAdapter and removed right after, so the ListView wraps its
        // adapter in a form that lets onScroll add the footer again later; older Android versions
        // accept footers only before the adapter is set.
        listView.addFooterView(footView);
        listView.setAdapter(adapter = new BaseAdapter<Message>(activity, messageList, R.layout.list_message_item) {
            @Override
            public void convert(ViewHolder helper, Message item) {
                helper.setViewVisibility(R.id.imgViewReadFlag, View.GONE);
                helper.setText(R.id.txtTheme, item.getTitle());
                helper.setText(R.id.txtContent, item.getContent());
                helper.setViewVisibility(R.id.txtName, View.INVISIBLE);
                // A blank send time is shown as today instead of being passed to DateUtil.
                if (StringUtil.isBlank(item.getSendDatetime())) {
                    helper.setText(R.id.txtDateTime, getString(R.string.today));
                } else {
                    helper.setText(R.id.txtDateTime, DateUtil.toFriendlyDate(item.getSendDatetime()));
                }
            }
        });
        listView.removeFooterView(footView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the list size belong to the footer row, which has no
                // message.
                if (position >= messageList.size()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("message", (Serializable) messageList.get(position));
                gotoActivity(MessageDetailActivity.class, bundle);
            }
        });
        // 加载消息列表
        asyncGetMessage(true);
    }

    private void asyncGetMessage(final boolean isFirst) {
        if (isFirst) {
            // Only the first load uses the circular progress view; later pages show the footer
            // instead.
            progressView.start();
        }

        GroupApi.getInstance().getMessage(2, pageNum, 2, user.getUuid(), new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject response) {
                final int status = response.getInteger("status");
                if (status == 200) {
                    List<Message> list = Message.messageFormJSONObject(response);
                    // An empty page leaves the list unchanged, and because pageNum has already
                    // advanced, the row count no longer equals pageSize * pageNum, so onScroll
                    // asks for nothing more; with 20 rows and pageNum 2, 20 never equals 40.
                    if (list != null && !list.isEmpty()) {
                        messageList.addAll(list);
                        adapter.reloadData(messageList);
                    }
                } else {
                    activity.showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
                if (isFirst) {
                    progressView.stop();
                    // For example, a first page of 12 rows never attaches the listener, so paging
                    // stays off.
                    if (messageList.size() >= pageSize) { // 当首页不满一屏时 防止滚动条出现
                        listView.setOnScrollListener(new MessageOnScrollListener());
                    }
                } else {
                    finish = true;
                    if (status != 200) {
                        pageFailed = true;
                    }
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footView);
                    }
                }
            }

            @Override
            public void error(Throwable error) {
                if (isFirst) {
                    progressView.stop();
                    if (messageList.size() >= pageSize) { // 当首页不满一屏时 防止滚动条出现
                        listView.setOnScrollListener(new MessageOnScrollListener());
                    }
                } else {
                    finish = true;
                    pageFailed = true;
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footView);
                    }
                }
                activity.showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }


    @Override
    public void onEvent(String event, Object... args) {
        if ("createNewMsgSuccess".equals(event)) {
            // args[0] must be a Message; any other payload fails the cast.
            Message message = (Message) args[0];
            // 保证顶部的为最新的
            messageList.add(0, message);
            // Counted so that onScroll's row-count check still matches full pages after inserts:
            // 20 loaded rows plus one new message gives 21 == 20 * 1 + 1.
            newMsgCount += 1;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViewOnce, so the KVO hub stops calling this fragment
        // once it is destroyed.
        BaseApplication.getInstance().getKvo().removeObserver("createNewMsgSuccess", this);
    }

    private final class MessageOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Lowered here rather than on failure, so the relayout after a failed page does not
            // ask for it again at once.
            if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                pageFailed = false;
                // For example, a failed page 2 leaves 20 rows with pageNum 2; lowering it to 1
                // makes 20 == 20 * 1 true again, so reaching the bottom retries page 2.
                pageNum -= 1;
            }
        }

        /**
         * The next page is requested only when the last row is visible and every loaded page was
         * full. For example, with pageNum 2 the list must hold exactly 40 rows plus any messages
         * created here.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // count is the position just past the last visible row; totalItemCount also counts the
            // footer while it is attached.
            int count = firstVisibleItem + visibleItemCount;
            //判断是否滚动到底部
            if (count == totalItemCount && count == pageSize * pageNum + newMsgCount && finish) {
                // Cleared before the request so that further scroll callbacks during the load do
                // not start another one.
                finish = false;
                // 加载更多
                listView.addFooterView(footView);
                // Advanced before the call because asyncGetMessage reads pageNum for the request.
                pageNum += 1;
                asyncGetMessage(false);
            }
        }
    }
}
