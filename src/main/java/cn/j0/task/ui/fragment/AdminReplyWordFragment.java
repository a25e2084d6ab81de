/*
 * Shows a student's word practice reply to a teacher: time taken, how many words were wrong, an
 * accuracy percentage, and rows for only the words missed at least once. initViewOnce reads the
 * arguments bundle and the activity's word list, builds a list header with the summary, and wires
 * the like icon, the send button and the Enter key. Likes go through a request guarded so only one
 * is pending at a time. Comments are sent through the activity, which is handed the header's
 * comment view and the editor.
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Word;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.task.AdminReplyActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_admin_reply_word)
public class AdminReplyWordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity; its wordList feeds the counts, the percentage and the rows.
     */
    private AdminReplyActivity activity;
    private String feedBack;
    private int costTime;
    private int liked;
    private String classId;
    private int taskId;
    private String replyUuid;

    @ViewInject(R.id.imgViewLike)
    private ImageView imgViewLike;
    @ViewInject(R.id.edtComment)
    private EditText edtComment;
    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Lives in the inflated header rather than the fragment layout, so it is found on headView and
     * passed to the activity when a comment is sent.
     */
    private TextView txtComment;

    /**
     * Cleared when a like request starts and restored in both callbacks, so taps in between are
     * ignored.
     */
    private boolean isClickLike = true;

    @Override
    protected void initViewOnce(View view) {
        activity = (AdminReplyActivity) getActivity();
        Bundle bundle = getArguments();
        feedBack = bundle.getString("feedBack");
        costTime = bundle.getInt("costTime");
        liked = bundle.getInt("liked");
        classId = bundle.getString("classId");
        taskId = bundle.getInt("taskId");

        replyUuid = bundle.getString("replyUuid");
        // The fragment is its own click listener for both the like icon and the send button.
        imgViewLike.setOnClickListener(this);

        if (liked == 0) {
            imgViewLike.setImageResource(R.drawable.icon_like);
        } else if (liked == 1) {
            imgViewLike.setImageResource(R.drawable.icon_liked);
        }

        // Inflated with no parent; it becomes the list's first row through addHeaderView.
        View headView = LayoutInflater.from(activity).inflate(R.layout.headview_admin_reply_word, null);
        txtComment = (TextView) headView.findViewById(R.id.txtComment);

        if (StringUtil.isBlank(feedBack)) {
            txtComment.setText("");
        } else {
            txtComment.setText(feedBack);
        }
        TextView txtCostTime = (TextView) headView.findViewById(R.id.txtCostTime);
        txtCostTime.setText(getCostTime(costTime));

        TextView txtRight = (TextView) headView.findViewById(R.id.txtRight2);

        int wrongTotalCount = 0;
        int wrongWordCount = 0;
        List<Word> list = new ArrayList<Word>();
        // Only words with a nonzero wrong count go into the rows; wrongTotalCount adds up all
        // their misses and wrongWordCount counts the words.
        for (Word word : activity.wordList) {
            if (word.getWrongCount() != 0) {
                wrongTotalCount += word.getWrongCount();
                wrongWordCount++;
                list.add(word);
            }
        }

        TextView txtWrongCount = (TextView) headView.findViewById(R.id.txtWrongCount);
        txtWrongCount.setText(String.valueOf(wrongWordCount));

        // Gives five credits per word against the total misses: 10 words with 10 misses give
        // 100*50/60 = 83.3, truncated to 83 and shown yellow. With an empty word list 0/0 is NaN
        // and the int cast gives 0, shown red.
        int right = (int) (100 * ((float) (activity.wordList.size() * 5) / (activity.wordList.size() * 5 + wrongTotalCount)));
        txtRight.setText(right + "%");
        // 90 and up is green, 60 to 89 yellow, below 60 red.
        if (right >= 90) {
            txtRight.setTextColor(getResources().getColor(R.color.green));
        } else if (right >= 60 && right < 90) {
            txtRight.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            txtRight.setTextColor(getResources().getColor(R.color.red));
        }
        listView.addHeaderView(headView);
        listView.setAdapter(new BaseAdapter<Word>(activity, list, R.layout.list_wrong_word_item) {
            @Override
            public void convert(ViewHolder helper, Word item) {
                helper.setText(R.id.txtWord, item.getWord());
                helper.setText(R.id.txtWrongCount, String.valueOf(item.getWrongCount()));
            }
        });

        view.findViewById(R.id.btnSend).setOnClickListener(this);
        // Enter on key-down sends like the button, with the same blank check; the event is
        // consumed either way.
        edtComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                boolean consumed = false;
                if (i == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = edtComment.getText().toString();
                    if (StringUtil.isBlank(content)) {
                        activity.showHintTost(R.string.comment_empty);
                    } else {
                        submitTeacherComment(content);
                    }
                    consumed = true;
                }
                return consumed;
            }
        });


    }

    @Override
    protected void initViewAlways(View view) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            default:
                break;
        }
    }

    private void submitRating() {
        // Sends the inverse of liked; the field and icon flip only on status 200.
        GroupApi.getInstance().submitRating(classId, liked == 0 ? 1 : 0, taskId, replyUuid, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject response) {
                isClickLike = true;
                int status = response.getInteger("status");
                if (status == 200) {
                    liked = liked == 0 ? 1 : 0;
                    int likeIcon = liked == 0 ? R.drawable.icon_like : R.drawable.icon_liked;
                    activity.addAnimation(imgViewLike);
                    imgViewLike.setImageResource(likeIcon);
                } else {
                    activity.showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable throwable) {
                isClickLike = true;
                activity.showToastText(AppUtil.getResponseErrorMessage(throwable));
            }
        });
    }

    private void submitTeacherComment(final String content) {
        // The activity makes the request and updates the two views it is given.
        activity.submitTeacherComment(taskId, replyUuid, content, txtComment, edtComment);
    }

    /**
     * Formats seconds with hour, minute and second suffixes, leaving out leading zero units: 0
     * gives "0秒", 45 gives "45秒", 125 gives "2分5秒", 3725 gives "1时2分5秒".
     */
    private String getCostTime(int time) {
        String costTime = "";
        if (time == 0) {
            costTime = "0秒";
        } else if (time < 60) {
            costTime = time + "秒";
        } else if (time >= 60 && time < 3600) {
            // Within this branch time%3600 equals time, so min is just time/60.
            int min = (time % 3600) / 60;
            int second = time % 60;
            costTime = min + "分" + second + "秒";
        } else if (time >= 3600) {
            int hour = time / 3600;
            int min = (time % 3600) / 60;
            int second = time % 60;
            costTime = hour + "时" + min + "分" + second + "秒";
        }
        return costTime;
    }
}
