package cn.j0.task.ui.activity.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Message;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;

/**
 * 一条消息的详情（extra "message"）。收到的消息（发信人不是自己）在打开时通知服务器标为已读，
 * 列表里只在本地改了已读标记。
 */
@ContentView(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.txtTheme)
    private TextView txtTheme;
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.txtDateTime)
    private TextView txtDateTime;
    @ViewInject(R.id.txtContent)
    private TextView txtContent;

    private Message message;
    private User user;

    @Override
    protected void preOnCreate() {
        message = (Message) getIntent().getSerializableExtra("message");
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.message_detail);

        txtTheme.setText(message.getTitle());
        txtContent.setText(message.getContent());
        boolean isReceived = !StringUtil.isBlank(message.getFromUuid()) && !message.getFromUuid().equals(user.getUuid());
        if (isReceived) {
            txtName.setText(message.getFromNickname());
            txtDateTime.setText(DateUtil.toFriendlyDate(message.getReceiveDatetime()));
            asyncUpdateMsg();
        } else {
            // 自己发出的消息：不显示发信人；刚发出、还没有发送时间的显示“今天”
            txtName.setVisibility(View.GONE);
            if (StringUtil.isBlank(message.getSendDatetime())) {
                txtDateTime.setText(R.string.today);
            } else {
                txtDateTime.setText(DateUtil.toFriendlyDate(message.getSendDatetime()));
            }
        }
    }

    /**
     * 标为已读。失败时不打扰用户，下次打开还会再标。
     */
    private void asyncUpdateMsg() {
        GroupApi.getInstance().updateMsg(message.getMessageId(), user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
            }

            @Override
            public void error(Throwable t) {
            }
        });
    }
}
