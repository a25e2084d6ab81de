/*
 * Shows a student's graded reading result and lets the viewer act on it. A header shows the score,
 * the wrong-word count and the word count, and the single list row is the read passage with each
 * scored word colored by its score. Arguments stored by newInstance are read back in onCreate and
 * used by setupListView during onCreateView. Teachers get a feedback footer and a menu action that
 * posts a comment through GroupApi; other users get a menu action that reopens ReadingActivity.
 * Tapping the record layout plays the recording, downloading it first through OkHttp when no local
 * copy exists, with the background result passed through handler to playRecordFile.
 */
package cn.j0.task.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.BaseResponse;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.StudentCommitResultResponse;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.activity.task.ReadingActivity;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DialogUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.SDCardUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for the KVO event "SubmitReadTaskSuccess" from onCreate until onDestroy. It owns
 * mediaPlayer, which it releases on completion, on a second tap, or when the view is destroyed.
 */
public class TaskReadReplyFragment extends Fragment implements KVO.Observer {
    private static final String BUNDLE_KEY_TEXT = "BUNDLE_KEY_TEXT";
    private static final String BUNDLE_KEY_TASK = "BUNDLE_KEY_TASK";
    private static final String BUNDLE_KEY_FEEDBACKCONTENT = "BUNDLE_KEY_FEEDBACKCONTENT";
    private static final String BUNDLE_KEY_STUDENT_ID = "BUNDLE_KEY_STUDENT_ID";

    @Bind(R.id.word_list_view) ListView listView;
    private TextView scoreView, wrongWordCountView, wordCountView;
    private RelativeLayout recordBackLayout;
    private ImageView audioPlaybackIcon;
    private MediaPlayer mediaPlayer;

    private StudentCommitResultResponse.Text text;
    private Task task;
    private User mUser;
    private String mFeedbackContent;
    private String mStudentId;

    /**
     * Set only for teachers, in setupListView; only the teacher path through submitComment writes
     * to it.
     */
    TextView mTxtFeedbackContent;

    /**
     * Puts all four values in the arguments bundle so the framework can recreate the fragment with
     * them. text must be non-null, because setupListView reads it unconditionally.
     */
    public static Fragment newInstance(StudentCommitResultResponse.Text text, String feedbackContent, String studentId, Task task) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_TEXT, text);
        bundle.putSerializable(BUNDLE_KEY_TASK, task);
        bundle.putString(BUNDLE_KEY_FEEDBACKCONTENT, feedbackContent);
        bundle.putString(BUNDLE_KEY_STUDENT_ID, studentId);

        Fragment fragment = new TaskReadReplyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy, so the fragment stays registered for its whole
        // lifetime.
        BaseApplication.getInstance().getKvo().registerObserver("SubmitReadTaskSuccess", this);
        // Read before onCreateView, because setupListView and the menu both branch on isTeacher.
        mUser = Session.getInstance().getCurrentUser();
        // setupListView dereferences text, so the fragment has to be built through newInstance.
        if (getArguments() != null) {
            text = (StudentCommitResultResponse.Text) getArguments().getSerializable(BUNDLE_KEY_TEXT);
            task = (Task) getArguments().getSerializable(BUNDLE_KEY_TASK);
            mFeedbackContent = getArguments().getString(BUNDLE_KEY_FEEDBACKCONTENT);
            mStudentId = getArguments().getString(BUNDLE_KEY_STUDENT_ID);
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_reading_result, container, false);
        // Binding must run before setupListView, which uses the bound listView.
        ButterKnife.bind(this, fragmentView);
        setupListView();
        return fragmentView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because of this cast, the fragment can only be hosted by TaskStuReplyActivity.
        TaskStuReplyActivity activity = (TaskStuReplyActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Turns on onCreateOptionsMenu, which titles the single action according to the user's
        // role.
        setHasOptionsMenu(true);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Stops and releases any player that is still alive, so playback does not continue after
        // the view, and the icon that playback updates, are gone.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("SubmitReadTaskSuccess", this);
    }

    /**
     * Only "SubmitReadTaskSuccess" finishes the hosting activity; any other event is ignored.
     */
    @Override public void onEvent(String event, Object... args) {
        if (event.equals("SubmitReadTaskSuccess")) {
            getActivity().finish();
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_one_text, menu);
        MenuItem menuItem = menu.findItem(R.id.action_menu);
        // The same menu item serves both roles: its title here, and its action in
        // onOptionsItemSelected, depend on isTeacher.
        if (mUser.isTeacher()) {
            menuItem.setTitle(R.string.comment);
        } else {
            menuItem.setTitle("重新提交");
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.action_menu) {
            if (mUser.isTeacher()) {
                showEditCommentDialog();
            } else {
                // Non-teachers reopen the reading screen with the same task, the passage content
                // and the passage ID.
                ReadingActivity.launch(getActivity(), task, text.getReadtext().getContent(), text.getReadtext().getReadtextId());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupListView() {
        // The header and the teacher footer are added before setAdapter, which older ListView
        // versions require.
        View headerView = View.inflate(getActivity(), R.layout.reading_result_header, null);
        listView.addHeaderView(headerView);
        scoreView = (TextView) headerView.findViewById(R.id.score);
        wrongWordCountView = (TextView) headerView.findViewById(R.id.wrong_word_count);
        wordCountView = (TextView) headerView.findViewById(R.id.word_count);
        audioPlaybackIcon = (ImageView) headerView.findViewById(R.id.audio_playback_icon);
        recordBackLayout = (RelativeLayout) headerView.findViewById(R.id.layout_record_back);

        scoreView.setText(String.valueOf(text.getTotalScore()));
        wrongWordCountView.setText(String.valueOf(text.getWrongCount()));
        wordCountView.setText(String.valueOf(text.getWordCount()));

        // Only teachers see the feedback footer. It is prefilled with any existing feedback and
        // updated after a successful submitComment.
        if (mUser.isTeacher()) {
            View footerView = View.inflate(getActivity(), R.layout.comm_task_reply_footer, null);
            listView.addFooterView(footerView);
            mTxtFeedbackContent = (TextView) footerView.findViewById(R.id.txt_comment);
            if (!TextUtils.isEmpty(mFeedbackContent)) {
                mTxtFeedbackContent.setText(mFeedbackContent);
            }
        }
        // The adapter gets a one-item list holding the whole colored passage, shown with
        // list_sentence_item.
        List<Spannable> words = getSpannedSentences();
        ArrayAdapter<Spannable> adapter = new ArrayAdapter<Spannable>(getActivity(), R.layout.list_sentence_item, words);
        listView.setAdapter(adapter);
        recordBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordBack();
            }
        });
    }

    /**
     * Input is required because empty input is not allowed, and the entered text is passed to
     * submitComment.
     */
    private void showEditCommentDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.comment)
                .positiveText(R.string.sure)
                .input(R.string.comment, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        submitComment(charSequence.toString());
                    }
                }).show();
    }

    private void submitComment(final String comment) {
        // Empty input is rejected locally with a toast, and no request is sent.
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.comment_empty), Toast.LENGTH_SHORT).show();
        } else {
            DialogUtil.showLoadDialog(getActivity(), getString(R.string.loading_txt));
            // The application context is captured for the toasts in the callbacks, which may run
            // after the fragment has left its activity.
            final Context appContext = getActivity().getApplicationContext();
            // The feedback is tied to the task, the student ID given to newInstance and the
            // current teacher's UUID.
            GroupApi.getInstance().commitFeedBack(task.getTaskId(), mStudentId, comment, mUser.getUuid(), new FastJsonCallback(getActivity()) {
                @Override public void success(JSONObject jsonObject) {
                    DialogUtil.closeDialog();
                    BaseResponse response = BaseResponse.getBaseResponse(jsonObject);
                    // Only status 200 updates the footer. Otherwise the server message is shown
                    // and the footer keeps its previous text.
                    if (response.getStatus() == 200) {
                        mTxtFeedbackContent.setText(comment);
                        Toast.makeText(appContext, "发表成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override public void error(Throwable t) {
                    DialogUtil.closeDialog();
                    Toast.makeText(appContext, AppUtil.getResponseErrorMessage(t), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 返回只含一项的列表：按评分为单词着色的整段朗读文本（跳过 'fil' 和 'sil'）
     */
    private List<Spannable> getSpannedSentences() {
        // Worked example for the passage "The cat sat on the mat" and scored words the, cat, the.
        // "the" is found at 0 and spans [0,3). "cat" is searched from 3, found at 4, and spans
        // [4,7). The second "the" is searched from 7 and found at 15.
        List<Spannable> sentences = new ArrayList<Spannable>(1);
        Spannable spannableStr = Spannable.Factory.getInstance().newSpannable(text.getReadtext().getContent());
        sentences.add(spannableStr);

        // Matching is done in a lower-cased copy, but the spans go onto the original-case
        // Spannable. A scored word that contains capitals will therefore never match and stays
        // uncolored.
        String lowCaseRawWords = text.getReadtext().getContent().toLowerCase();
        // searchStartPos only moves forward, so each scored word is matched after the previous
        // match and repeated words map to successive occurrences in the passage.
        int searchStartPos = 0;
        for (int i=0;i<text.getResult().size();i++) {
            JSONObject sentenceResults = (JSONObject) text.getResult().get(i);
            JSONArray jsonArray = sentenceResults.getJSONArray("sentenceResult");

            for (Object obj : jsonArray) {
                JSONObject wordResult = (JSONObject) obj;
                String content = wordResult.getString("content");
                // Entries with content sil or fil are skipped and never move the search position.
                if (content.equals("sil") || content.equals("fil")) {
                    continue;
                }
                int pos = lowCaseRawWords.indexOf(content, searchStartPos);
                // A word not found after searchStartPos is left uncolored and does not move the
                // search position, so later words are still searched from the last match.
                if (pos != -1) {
                    searchStartPos = pos+content.length();
                    ForegroundColorSpan colorSpan;
                    // A score below 2.0 gets the red span, and 2.0 or above gets the green span.
                    // The span covers pos up to searchStartPos, with the end excluded.
                    if (wordResult.getFloat("score") < 2.0f) {
                        colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0b0b"));
                    } else {
                        colorSpan = new ForegroundColorSpan(Color.parseColor("#77ad77"));
                    }
                    spannableStr.setSpan(colorSpan, pos, searchStartPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return sentences;
    }

    // 录音回放
    public void recordBack() {
        // An empty file path means there is no recording, so only a toast is shown.
        if (TextUtils.isEmpty(text.getFilePath())) {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            String fileName = FileUtil.getFileNameWithExt(text.getFilePath());
            // Recordings are cached by file name under /J0/Task/Tmp, so a later tap plays the
            // local copy without downloading again.
            String path = SDCardUtil.getInstance(getActivity()).path("/J0/Task/Tmp/" + fileName);
            File localFile = new File(path);
            if (localFile.exists()) {
                playRecordFile(localFile);
            } else {
                downloadMp3File(text.getFilePath(), path);
            }
        }
    }

    /**
     * OkHttp runs the download on its own thread. Each outcome reaches handler as message 1001
     * carrying the file, or as 1002 on any failure.
     */
    private void downloadMp3File(String url, String localFilePath) {
        final File localFile = new File(localFilePath);
        DialogUtil.showLoadDialog(getActivity(), getString(R.string.hard_loading));
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Request request, IOException e) {
                // Any partial file is deleted so that recordBack does not later treat it as a
                // cached recording.
                if (localFile.exists()) localFile.delete();
                Message m = Message.obtain();
                m.what = 1002;
                handler.sendMessage(m);

            }

            @Override public void onResponse(Response response) throws IOException {
                try {
                    Message m = Message.obtain();
                    // The file counts as downloaded only when the HTTP response is successful and
                    // FileUtil.writeToFile returns true.
                    if (response.isSuccessful() && FileUtil.writeToFile(response.body().byteStream(), localFile)) {
                        m.what = 1001;
                        m.obj = localFile;
                    } else {
                        m.what = 1002;
                        if (localFile.exists()) localFile.delete();
                    }
                    handler.sendMessage(m);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (localFile.exists()) localFile.delete();
                    handler.sendEmptyMessage(1002);
                }
            }
        });
    }

    /**
     * Uses the looper of the thread that constructs the fragment, so messages from OkHttp's thread
     * are handled there. The load dialog is closed first, so it closes even when the view is gone.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            DialogUtil.closeDialog();
            // Once the view has been destroyed the result is dropped, so no playback or toast
            // starts after the screen is gone.
            if (getView() == null) {
                return;
            }
            if (msg.what == 1001) {
                playRecordFile((File) msg.obj);
            } else {
                Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Toggles playback: a playing player is stopped and released, and otherwise the player is
     * reset and prepared with the given file.
     */
    private void playRecordFile(File file) {
        // A player is created only when none exists. The completion listener and the stop branch
        // set mediaPlayer to null, so the next call builds a fresh one.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback and the stop icon begin only here, after preparation has
                        // finished.
                        mp.start();
                        audioPlaybackIcon.setImageResource(R.drawable.icon_audio_stop);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            audioPlaybackIcon.setImageResource(R.drawable.icon_audio_play);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tapping during playback stops and releases the player and restores the play icon, so the
        // next tap starts the recording from the beginning.
        if (mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                audioPlaybackIcon.setImageResource(R.drawable.icon_audio_play);
            }
        } else {
            try {
                // reset returns the player to its idle state, so a new data source can be set even
                // on a player that was used before.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getActivity(), Uri.fromFile(file));
                // prepare blocks until the file is ready. Any failure here is only logged, and the
                // icon stays as it was.
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
