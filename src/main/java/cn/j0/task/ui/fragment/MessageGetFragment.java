/*
 * Shows the user's received messages, 20 per page, and can mark all of them read on the server.
 * The host must be MessageActivity. initViewOnce builds the list and adapter and requests the
 * first page. Further pages load through MessageOnScrollListener. It is installed only after a
 * full first page and shares finish, pageNum and pageFailed with the asyncGetMessage callbacks.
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

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_message)
public class MessageGetFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private List<Message> messageList;

    private BaseAdapter adapter;

    private User user;

    private MessageActivity activity;

    private View footView;

    /**
     * Cleared while a next-page request runs, and set again in both callbacks.
     */
    private boolean finish = true;           // 判断当前是否可以加载数据

    private int pageSize = 20;

    private int pageNum = 1;

    /**
     * Set when a next-page request fails, so the user's next scroll lowers pageNum again.
     */
    private boolean pageFailed = false;


    @Override
    protected void initViewOnce(View view) {
        // The cast throws ClassCastException if the host is any other activity.
        this.activity = (MessageActivity) this.getActivity();
        this.user = Session.getInstance().getCurrentUser();
        this.messageList = new ArrayList<>();
        this.footView = View.inflate(this.activity, R.layout.footview_comment_list, null);
        // Added before setAdapter and removed right after, so onScroll can add it again later even
        // on Android versions before 4.4.
        this.listView.addFooterView(this.footView);
        this.adapter = new BaseAdapter<Message>(this.activity, this.messageList, R.layout.list_message_item) {
            @Override
            public void convert(ViewHolder helper, Message item) {
                // A readFlag of 1 hides the unread marker, and any other value shows it.
                if (item.getReadFlag() == 1) {
                    helper.setViewVisibility(R.id.imgViewReadFlag, View.GONE);
                } else {
                    helper.setViewVisibility(R.id.imgViewReadFlag, View.VISIBLE);
                }
                helper.setText(R.id.txtTheme, item.getTitle());
                helper.setText(R.id.txtContent, item.getContent());
                helper.setText(R.id.txtName, item.getFromNickname());
                helper.setText(R.id.txtDateTime, DateUtil.toFriendlyDate(item.getReceiveDatetime()));
            }
        };
        this.listView.setAdapter(this.adapter);
        this.listView.removeFooterView(this.footView);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on the loading footer, which sits past the last message.
                if (position >= messageList.size()) {
                    return;
                }
                Message message = messageList.get(position);
                // The message is marked read only in the local list. notifyDataSetChanged hides
                // its marker before the detail screen opens.
                message.setReadFlag(1);
                adapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putSerializable("message", message);
                gotoActivity(MessageDetailActivity.class, bundle);
            }
        });
        asyncGetMessage(true);
    }


    @Override
    protected void initViewAlways(View view) {

    }

    /**
     * With isFirst true, the progress view runs and the response decides whether paging starts.
     * With isFirst false, the page in pageNum is fetched, then finish is reset, failure is
     * recorded and the footer is removed.
     */
    public void asyncGetMessage(final boolean isFirst) {
        if (isFirst) {
            this.progressView.start();
        }
        GroupApi.getInstance().getMessage(2, pageNum, 1, this.user.getUuid(),
                new FastJsonCallback(this.activity) {
                    @Override
                    public void success(JSONObject jo) {
                        int status = jo.getInteger("status");
                        if (status == 200) { // 调用接口成功
                            List<Message> list = Message.messageFormJSONObject(jo);
                            // An empty successful page changes nothing. The row count then never
                            // equals pageSize * pageNum again, so paging stops.
                            if (list != null && !list.isEmpty()) {
                                messageList.addAll(list);
                                adapter.reloadData(messageList);
                            }
                        } else {
                            activity.showToastText(AppUtil.getFormatMessage(status, jo.getString("message")));
                        }
                        if (isFirst) {
                            progressView.stop();
                            // For example, 20 messages on page 1 install the listener, and then 20
                            // rows equals 20 * 1, which asks for page 2.
                            if (messageList.size() >= pageSize) {
                                listView.setOnScrollListener(new MessageOnScrollListener());
                            }
                        } else {
                            finish = true;
                            if (status != 200) {
                                // pageNum has already been raised, so this flag lets the next
                                // touch scroll lower it and retry the same page.
                                pageFailed = true;
                            }
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                    }
                    @Override
                    public void error(Throwable t) {
                        if (isFirst) {
                            progressView.stop();
                            if (messageList.size() >= pageSize) {
                                listView.setOnScrollListener(new MessageOnScrollListener());
                            }
                        } else {
                            pageFailed = true;
                            finish = true;
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                        activity.showToastText(AppUtil.getResponseErrorMessage(t));
                    }
                }
        );
    }

    /**
     * Does nothing when there are no messages. On success it sets every local flag to read,
     * redraws, and fires "noNewMsg". The loading dialog is closed in both callbacks.
     */
    public void markAllAsRead() {
        if (this.messageList != null && !this.messageList.isEmpty()) {
            this.showLoadingDialog();
            GroupApi.getInstance().markAllAsRead(this.user.getUuid(), new FastJsonCallback(this.activity) {
                @Override
                public void success(JSONObject jo) {
                    closeLoadingDialog();
                    int status = jo.getInteger("status");
                    if (status == 200) { // 调用接口成功
                        for (Message message : messageList) {
                            if (message.getReadFlag() != 1) {
                                message.setReadFlag(1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        BaseApplication.getInstance().getKvo().fire("noNewMsg");
                    } else {
                        activity.showToastText(AppUtil.getFormatMessage(status, jo.getString("message")));
                    }
                }
                @Override
                public void error(Throwable t) {
                    closeLoadingDialog();
                    activity.showToastText(AppUtil.getResponseErrorMessage(t));
                }
            });
        }
    }

    private final class MessageOnScrollListener implements AbsListView.OnScrollListener {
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
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int totalCount = firstVisibleItem + visibleItemCount;
            // There is no added-item offset here, so a match needs every page so far to be full.
            // The footer adds one to totalItemCount, which blocks a repeat match while a request
            // runs.
            if (totalCount == totalItemCount && totalCount == pageSize * pageNum && finish) {
                finish = false;
                listView.addFooterView(footView);
                pageNum++;
                asyncGetMessage(false);
            }
        }
    }

}
