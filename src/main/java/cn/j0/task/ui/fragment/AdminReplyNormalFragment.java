/*
 * Shows one student's ordinary reply for review inside AdminReplyActivity: the reply text, a like
 * toggle, earlier feedback in a list footer and the attachment list, plus a box for a new comment.
 * initViewOnce reads the reply's values from the fragment arguments and wires the controls. Likes
 * go through GroupApi.submitRating. Comments, sent by the Send button or the Enter key, are handed
 * to the activity's submitTeacherComment together with the feedback view and the input field.
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.task.AdminReplyActivity;
import cn.j0.task.ui.adapter.AttachmentAdapter;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;

@ContentView(R.layout.fragment_admin_reply_normal)
public class AdminReplyNormalFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.listView)
    private ListView listView;
    private AdminReplyActivity activity;
    @ViewInject(R.id.imgViewLike)
    private ImageView imgViewLike;
    private String feedBack;
    private String stuReplyString;
    private TextView txtComment;
    @ViewInject(R.id.edtComment)
    private EditText edtComment;
    @ViewInject(R.id.llytTools)
    private LinearLayout llytTools;
    @ViewInject(R.id.txtAttachmentTitle)
    private TextView txtAttachmentTitle;
    /**
     * 0 shows the like icon and 1 the liked icon; any other value leaves the layout's image.
     */
    private int liked;
    @ViewInject(R.id.txtStuReply)
    private TextView txtStuReply;
    private String classId;
    private int taskId;
    private String replyUuid;
    /**
     * Blocks a second rating request while one is pending: it is cleared before submitRating and
     * set back in both the success and error callbacks.
     */
    private boolean isClickLike = true;


    @Override
    protected void initViewOnce(View view) {
        activity = (AdminReplyActivity) getActivity();

        Bundle bundle = getArguments();
        feedBack = bundle.getString("feedBack");
        stuReplyString = bundle.getString("text");
        liked = bundle.getInt("liked");
        classId = bundle.getString("classId");
        taskId = bundle.getInt("taskId");
        replyUuid = bundle.getString("replyUuid");

        // A blank reply shows the no-message text instead.
        if (StringUtil.isBlank(stuReplyString)) {
            txtStuReply.setText(activity.getString(R.string.noprivatemessage));
        } else {
            txtStuReply.setText(stuReplyString);
        }

        imgViewLike.setOnClickListener(this);
        if (liked == 0) {
            imgViewLike.setImageResource(R.drawable.icon_like);
        } else if (liked == 1) {
            imgViewLike.setImageResource(R.drawable.icon_liked);
        }


        View footView = LayoutInflater.from(activity).inflate(R.layout.footview_admin_reply_normal, null);
        txtComment = (TextView) footView.findViewById(R.id.txtComment);
        // Blank feedback is shown as empty text rather than as its own value.
        if (StringUtil.isBlank(feedBack)) {
            txtComment.setText("");
        } else {
            txtComment.setText(feedBack);
        }
        listView.addFooterView(footView);

        // Only the title is hidden when there are no attachments; the adapter is still set and
        // receives the list even when it is null.
        if (activity.attachmentList == null || activity.attachmentList.isEmpty()) {
            if (txtAttachmentTitle != null) {
                txtAttachmentTitle.setVisibility(View.GONE);
            }
        }
        listView.setAdapter(new AttachmentAdapter(activity, activity.attachmentList, false));

        view.findViewById(R.id.btnSend).setOnClickListener(this);
        edtComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                // Only the Enter key-down submits and returns true, consuming it; the Enter key-up
                // and all other keys return false and reach the EditText.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String content = edtComment.getText().toString();
                    // Uses the same blank check as the Send button, so both paths reject blank
                    // text with the same hint.
                    if (StringUtil.isBlank(content)) {
                        activity.showHintTost(R.string.comment_empty);
                    } else {
                        submitTeacherComment(content);
                    }
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    @Override
    protected void initViewAlways(View view) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgViewLike:
                if (isClickLike) {
                    isClickLike = false;
                    submitRating();
                }
                break;
            case R.id.btnSend:
                String content = edtComment.getText().toString();
                if (StringUtil.isBlank(content)) {
                    activity.showHintTost(R.string.comment_empty);
                } else {
                    submitTeacherComment(content);
                }
                break;
        }

    }

    private void submitRating() {
        // Sends the opposite of the current state: liked 0 requests 1, and liked 1 requests 0.
        GroupApi.getInstance().submitRating(classId, (liked == 0) ? 1 : 0, taskId, replyUuid, Session.getInstance().getCurrentUser().getUuid(),
                new FastJsonCallback(activity) {
                    @Override
                    public void success(JSONObject response) {
                        isClickLike = true;
                        int status = response.getInteger("status");
                        // Only status 200 flips liked locally and swaps the icon after starting an
                        // animation; any other status shows the server message formatted with its
                        // status.
                        if (status == 200) {
                            liked = (liked == 0) ? 1 : 0;
                            int sourceId = (liked == 0) ? R.drawable.icon_like : R.drawable.icon_liked;
                            activity.addAnimation(imgViewLike);
                            imgViewLike.setImageResource(sourceId);
                        } else {
                            String message = response.getString("message");
                            activity.showToastText(AppUtil.getFormatMessage(status, message));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        // The guard is reset on errors too, so a failed request doesn't leave the
                        // like button unresponsive.
                        isClickLike = true;
                        activity.showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });
    }

    /**
     * The activity receives the ids and both views, leaving any update of the feedback text and
     * the input field to it.
     */
    private void submitTeacherComment(final String content) {
        activity.submitTeacherComment(taskId, replyUuid, content, txtComment, edtComment);
    }
}
