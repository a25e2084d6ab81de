/*
 * Shows a student's reading reply to a teacher: the machine score in a handwriting font, the read
 * text colored word by word from the scoring results, playback of the first attached recording, a
 * like toggle and a teacher comment editor. initViewOnce reads the arguments bundle and the shared
 * read-text array, then fills the views, and highlightOralResult matches the scoring array against
 * readContent. Taps go through onViewClick, which sends the like request, opens the comment editor
 * or toggles playback; pressing Enter in the editor sends the comment. The liked and isClickLike
 * fields carry state between taps and the network callbacks, and onDestroy releases the player.
 */
package cn.j0.task.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.task.AdminReplyActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_admin_reply_read)
public class AdminReplyReadFragment extends BaseFragment {

    /**
     * Host activity, cast in initViewOnce; it also supplies the attachment list, the toasts and
     * the like animation.
     */
    private AdminReplyActivity activity;

    @ViewInject(R.id.imgViewPlay)
    private ImageView imgViewPlay;
    @ViewInject(R.id.txtScore)
    private TextView txtScore;
    @ViewInject(R.id.imgViewLike)
    private ImageView imgViewLike;
    @ViewInject(R.id.txtOral)
    private TextView txtOral;

    @ViewInject(R.id.txtMyPingyu)
    private TextView txtMyPingyu;
    @ViewInject(R.id.edtPingyu)
    private EditText edtPingyu;
    @ViewInject(R.id.llytMyPingyu)
    private LinearLayout llytMyPingyu;
    @ViewInject(R.id.llytEdtPingyu)
    private LinearLayout llytEdtPingyu;

    private MediaPlayer mediaPlayer;
    /**
     * True from a successful start until either a stop tap or the completion callback; it decides
     * which icon shows and what the next play tap does.
     */
    private boolean isPlaying = false;

    /**
     * Read as 0 or 1 from the arguments; any other value leaves the like icon as the layout set
     * it. Flipped only after the server answers 200.
     */
    private int liked;
    private String classId;
    private int taskId;
    private String replyUuid;
    private JSONArray readTextArray;
    private String readContent;
    /**
     * Cleared when a like request is sent and set again in both callbacks, so taps while a request
     * is pending are ignored.
     */
    private boolean isClickLike = true;

    @Override
    protected void initViewOnce(View view) {
        activity = (AdminReplyActivity) getActivity();
        Bundle bundle = getArguments();
        // Scoring result shared through the application object; highlightOralResult calls size()
        // on it right away, so it has to be non-null by now.
        readTextArray = BaseApplication.getInstance().getReadTextArray();
        String feedBack = bundle.getString("feedBack");
        int machineScore = bundle.getInt("machineScore");
        readContent = bundle.getString("readContent");
        liked = bundle.getInt("liked");
        classId = bundle.getString("classId");
        taskId = bundle.getInt("taskId");
        replyUuid = bundle.getString("replyUuid");

        txtScore.setText(String.valueOf(machineScore));
        // The font is loaded from assets each time the view is first built.
        Typeface handWriteStyleFont = Typeface.createFromAsset(activity.getAssets(), "handwrite.ttf");
        txtScore.setTypeface(handWriteStyleFont);
        highlightOralResult(readTextArray);

        if (liked == 0) {
            imgViewLike.setImageResource(R.drawable.icon_like);
        } else if (liked == 1) {
            imgViewLike.setImageResource(R.drawable.icon_liked);
        }

        if (StringUtil.isBlank(feedBack)) {
            txtMyPingyu.setText("");
        } else {
            txtMyPingyu.setText(feedBack);
        }

        // Enter on key-down sends the comment; the event is consumed even for blank text, so the
        // editor does not handle that Enter itself.
        edtPingyu.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                boolean consumed = false;
                if (i == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = edtPingyu.getText().toString();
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

    /**
     * 高亮标记朗读结果
     *
     * @param readtext
     */
    private void highlightOralResult(JSONArray readtext) {
        // Flattens every line's "detail" entries into one word list in reading order, leaving out
        // entries whose text is "sil".
        List<JSONObject> words = new ArrayList<JSONObject>();
        for (int i = 0, len = readtext.size(); i < len; i++) {
            JSONObject line = readtext.getJSONObject(i);
            JSONArray lineWords = line.getJSONArray("detail");
            for (int j = 0, jlen = lineWords.size(); j < jlen; j++) {
                JSONObject word = lineWords.getJSONObject(j);
                if (!word.getString("text").equals("sil")) {
                    words.add(word);
                }
            }
        }
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(readContent);
        int searchOffset = 0;
        try {
            for (JSONObject word : words) {
                String oralWord = word.getString("text");
                // If a word is not found, indexOf gives -1 and setSpan throws; the catch then ends
                // the loop, leaving later words uncolored while the text still shows.
                int highlightStartOffset = readContent.indexOf(oralWord, searchOffset);
                int highlightEndOffset = highlightStartOffset + oralWord.length();
                searchOffset = highlightEndOffset;
                int resultType = word.getInteger("type");
                float score = word.getFloat("score");
                ForegroundColorSpan color;
                // Red when type is 1 or 3 or the score is under 6: type 2 with score 5.5 is red,
                // type 2 with score 8 is green.
                if (resultType == 1 || resultType == 3 || score < 6) {
                    color = new ForegroundColorSpan(Color.parseColor("#ff0b0b"));
                } else {
                    color = new ForegroundColorSpan(Color.parseColor("#77ad77"));
                }
                spanText.setSpan(color, highlightStartOffset, highlightEndOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtOral.setText(spanText);
    }

    /**
     * Bound to the three views through the OnClick annotation.
     */
    @OnClick({R.id.imgViewLike, R.id.imgViewPlay, R.id.imgViewPingyu})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.imgViewLike:
                if (isClickLike) {
                    isClickLike = false;
                    submitRating();
                }
                break;
            case R.id.imgViewPingyu:
                // Opens the editor only while it is hidden, hiding the read-only comment, copying
                // its text in and putting the cursor at its end.
                if (llytEdtPingyu.getVisibility() == View.GONE) {
                    llytMyPingyu.setVisibility(View.GONE);
                    llytEdtPingyu.setVisibility(View.VISIBLE);
                    edtPingyu.setText(txtMyPingyu.getText());
                    edtPingyu.setSelection(txtMyPingyu.length());
                }
                break;
            case R.id.imgViewPlay:
                if (isPlaying) {
                    // A stopped player needs a reset before reuse, which the start branch does.
                    mediaPlayer.stop();
                    imgViewPlay.setImageResource(R.drawable.icon_record_play);
                    isPlaying = false;
                } else {
                    // Nothing happens when there is no attachment; only the first attachment's URL
                    // is played.
                    if (activity.attachmentList != null && !activity.attachmentList.isEmpty()) {
                        // The player is created once and reset on later plays, since setDataSource
                        // needs the idle state.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        } else {
                            mediaPlayer.reset();
                        }
                        // When playback ends by itself, the icon and flag go back to the stopped
                        // state.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                imgViewPlay.setImageResource(R.drawable.icon_record_play);
                                isPlaying = false;
                            }
                        });
                        try {
                            mediaPlayer.setDataSource(activity, Uri.parse(activity.attachmentList.get(0).getUrl()));
                            // prepare is synchronous and waits until the source is ready; on
                            // IOException a toast shows and isPlaying stays false.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            imgViewPlay.setImageResource(R.drawable.icon_record_stop);
                            isPlaying = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            activity.showToastText(AppUtil.getResponseErrorMessage(e));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void submitRating() {
        // Sends the opposite of the current state: liked 0 sends 1, liked 1 sends 0. The user id
        // comes from the session's current user.
        GroupApi.getInstance().submitRating(classId, liked == 0 ? 1 : 0, taskId, replyUuid, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject response) {
                isClickLike = true;
                int status = response.getInteger("status");
                if (status == 200) {
                    // Local state and icon flip only on status 200; other statuses show the server
                    // message and keep the icon.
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
        // The loading dialog is closed in both callbacks.
        showLoadingDialog();
        GroupApi.getInstance().commitFeedBack(String.valueOf(taskId), replyUuid, content, Session.getInstance().getCurrentUser().getUuid(),
                new FastJsonCallback(activity) {
                    @Override
                    public void success(JSONObject response) {
                        closeLoadingDialog();
                        int status = response.getInteger("status");
                        // The comment shows as the teacher's comment only after status 200.
                        if (status == 200) {
                            // Swaps back from the editor to the display layout with the new text
                            // and clears the editor.
                            txtMyPingyu.setText(content);
                            edtPingyu.setText("");
                            llytEdtPingyu.setVisibility(View.GONE);
                            llytMyPingyu.setVisibility(View.VISIBLE);
                            activity.showToastText(R.string.comment_send_success);
                        } else {
                            activity.showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        closeLoadingDialog();
                        activity.showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment where play was never tapped; the field is cleared after
        // release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
