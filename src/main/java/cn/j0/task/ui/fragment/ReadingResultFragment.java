/*
 * Shows the graded result of one read-aloud attempt and lets the student replay the recording and
 * submit it. launch packs the task, grading JSON, recording path and read text into FragmentArgs;
 * initViewOnce reads them back under the same keys, adds a header with the total score, wrong-word
 * count and word count, and fills the list with the read text colored word by word. The header's
 * playback area toggles a MediaPlayer that the completion listener and onDestroyView also release
 * and null. The action-bar item uploads the grading JSON with the recording.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentArgs;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_reading_result)
public class ReadingResultFragment extends BaseFragment {
    /**
     * Host activity, used as context for the header view, the adapter, the upload callback and the
     * player's data source.
     */
    private Activity activity;

    /**
     * Whole grading object parsed from the "sentences_data" argument; it supplies the header
     * numbers and is sent back on submit.
     */
    private JSONObject sentenceData;
    /**
     * The "result" array: one object per sentence, each holding a "sentenceResult" array of word
     * objects with "content" and "score".
     */
    private JSONArray sentenceDataJSON;

    private TextView scoreView;
    private TextView wrongWordCountView;
    private TextView wordCountView;
    private RelativeLayout recordBackLayout;
    private ImageView audioPlaybackIcon;

    private String mp3FilePath;
    private String readtext;
    private Task task;

    @ViewInject(R.id.word_list_view)
    private ListView listView;

    /**
     * Null whenever no clip is loaded; recordBack creates it, and a manual stop, playback
     * completion or onDestroyView releases it and sets it back to null.
     */
    public MediaPlayer mediaPlayer;

    /**
     * The keys added here must match the ones initViewOnce reads; resultData must be JSON with a
     * "result" array and the totalScore, wrongCount and wordsCount fields.
     */
    public static void launch(Activity from, Task task, String readtext, String resultData, String mp3FilePath) {
        FragmentArgs args = new FragmentArgs();
        args.add("task", task);
        args.add("sentences_data", resultData);
        args.add("mp3_file_path", mp3FilePath);
        args.add("read_text", readtext);
        FragmentContainerActivity.launch(from, ReadingResultFragment.class, args);
    }

    @Override
    protected void initViewOnce(View view) {
        activity = getActivity();
        View headerView = View.inflate(activity, R.layout.reading_result_header, null);
        // The header is added before initView sets the adapter, the order ListView needs on older
        // platforms to show a header at all.
        listView.addHeaderView(headerView);
        scoreView = (TextView) headerView.findViewById(R.id.score);
        wrongWordCountView = (TextView) headerView.findViewById(R.id.wrong_word_count);
        wordCountView = (TextView) headerView.findViewById(R.id.word_count);
        audioPlaybackIcon = (ImageView) headerView.findViewById(R.id.audio_playback_icon);
        recordBackLayout = (RelativeLayout) headerView.findViewById(R.id.layout_record_back);

        recordBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordBack();
            }
        });

        task = (Task) getArguments().getSerializable("task");
        readtext = getArguments().getString("read_text");
        sentenceData = (JSONObject) JSONObject.parse(getArguments().getString("sentences_data"));
        sentenceDataJSON = sentenceData.getJSONArray("result");
        mp3FilePath = getArguments().getString("mp3_file_path");
        initView();
    }

    @Override
    protected void initViewAlways(View view) {

    }

    private void initView() {
        scoreView.setText(sentenceData.getString("totalScore"));
        wrongWordCountView.setText(sentenceData.getString("wrongCount"));
        wordCountView.setText(sentenceData.getString("wordsCount"));
        // The adapter holds a single row: the whole read text with its colored spans, shown below
        // the header.
        List<Spannable> spannedSentences = getSpannedSentences();
        ArrayAdapter<Spannable> adapter = new ArrayAdapter<>(activity, R.layout.list_sentence_item, spannedSentences);
        listView.setAdapter(adapter);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle("朗读结果");
        // Without this call onCreateOptionsMenu is never invoked and the submit item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releasing here keeps audio from playing on after the view is gone and frees the player's
        // native resources.
        if (mediaPlayer != null) {
            // 停止播放
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_one_text, menu);
        // The one-item menu layout is reused, with its single item relabeled as the submit action.
        menu.findItem(R.id.action_menu).setTitle("提交");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            submitReadTask();
        }
        // The default handling still runs for every item, including the submit item after the
        // upload has started.
        return super.onOptionsItemSelected(item);
    }


    public void submitReadTask() {

        // Without a recording path nothing is uploaded and only the file-missing toast is shown.
        if (TextUtils.isEmpty(mp3FilePath)) {
            showToastText("文件不存在");
        } else {
            showLoadingDialog();
            // sentenceData is serialized again with Gson and uploaded together with the recording
            // file, the task id and the current user's uuid.
            GroupApi.getInstance().submitReadTest(new Gson().toJson(sentenceData), new File(mp3FilePath), task.getTaskId(),
                    Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(activity) {
                        @Override
                        public void success(JSONObject response) {
                            closeLoadingDialog();
                            // On success the task is broadcast as SubmitReadTaskSuccess through
                            // the application's KVO, then the host activity is finished before the
                            // success toast is shown.
                            BaseApplication.getInstance().getKvo().fire("SubmitReadTaskSuccess", task);
                            getActivity().finish();
                            showToastText(R.string.submitsuccess);
                        }

                        @Override
                        public void error(Throwable error) {
                            closeLoadingDialog();
                            showToastText(AppUtil.getResponseErrorMessage(error));
                        }
                    });
        }
    }

    private List<Spannable> getSpannedSentences() {
        // Only one Spannable is built, so the list always has exactly one element; spans are set
        // on it in place after it has been added.
        List<Spannable> result = new ArrayList<>(1);
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(readtext);
        result.add(spanText);
        // Words are searched in a lowercased copy, and the offsets found there are applied to
        // spanText, which holds the original text.
        String lowercaseOralText = readtext.toLowerCase();

        // searchOffset moves past each match, so repeated words hit successive occurrences: in
        // "the cat and the dog", with "the", "cat" and "and" matched in order, the second "the" is
        // found at 12, not 0.
        int searchOffset = 0;
        for (int i = 0; i < sentenceDataJSON.size(); i++) {
            JSONArray words = ((JSONObject) sentenceDataJSON.get(i)).getJSONArray("sentenceResult");
            for (Object item : words) {
                JSONObject word = (JSONObject) item;
                String oralWord = word.getString("content");
                // Tokens "sil" and "fil" are skipped and never colored.
                if (oralWord.equals("sil") || oralWord.equals("fil"))
                    continue;

                int highlightStartOffset = lowercaseOralText.indexOf(oralWord, searchOffset);
                // A word not found after searchOffset gets no span and leaves the offset
                // unchanged, so the next word is still searched from the last match.
                if (highlightStartOffset != -1) {
                    int highlightEndOffset = highlightStartOffset + oralWord.length();
                    searchOffset = highlightEndOffset;
                    ForegroundColorSpan color;
                    // A word score below 2 is colored red and 2 or more green; for example 1.5 is
                    // red and 2.0 is green.
                    if (word.getFloat("score") < 2) {
                        color = new ForegroundColorSpan(Color.parseColor("#ff0b0b"));
                    } else {
                        color = new ForegroundColorSpan(Color.parseColor("#77ad77"));
                    }
                    spanText.setSpan(color, highlightStartOffset, highlightEndOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return result;
    }

    public void recordBack() {
        if (TextUtils.isEmpty(mp3FilePath)) {
            showToastText("文件不存在");
        } else {
            // A player is created only when none exists; stop and completion set it back to null,
            // so the next tap builds a fresh one.
            if (mediaPlayer == null) {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            audioPlaybackIcon.setImageResource(R.drawable.icon_audio_stop);
                        }
                    });

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The completion listener releases the player and restores the play
                            // icon, leaving the same state as a manual stop.
                            if (mediaPlayer != null) {
                                // 停止播放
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

            // A tap during playback acts as stop: it releases the player, shows the play icon and
            // returns without loading the file again.
            if (mediaPlayer.isPlaying()) {
                if (mediaPlayer != null) {
                    // 停止播放
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    audioPlaybackIcon.setImageResource(R.drawable.icon_audio_play);

                }
                return;
            }

            try {
                // reset puts the player back to idle so setDataSource can be called, and prepare
                // blocks until the file is ready; playback itself starts in the prepared listener,
                // which also switches to the stop icon.
                mediaPlayer.reset();
                File recordFile = new File(mp3FilePath);
                Uri uri = Uri.fromFile(recordFile);
                mediaPlayer.setDataSource(activity, uri);
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Only an IOException is reported to the user; the other exceptions here are just
                // logged.
                showToastText("文件不存在");
            }
        }

    }

}
