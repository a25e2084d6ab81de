/*
 * Walks the reader through a text one sentence at a time. Each button press either starts an
 * oral-evaluation session for the current sentence or stops it. The session's callback collects
 * the raw audio and, when the evaluation succeeds, adds the word scores and the audio to running
 * totals and moves to the next sentence. The oralEvalSDK field serves both as the button's state
 * and as the token that lets callbacks ignore stale sessions. After the last sentence, the joined
 * PCM is written as a WAV file, an averaged summary is handed to the result screen, and the
 * activity finishes.
 */
package cn.j0.task.ui.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gardario.oraleval.sdk.IOralEvalSDK;
import cn.gardario.oraleval.sdk.OralEvalSDKFactory;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.ReadingResultFragment;
import cn.j0.task.utils.AppLog;
import cn.j0.task.utils.SDCardUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 朗读课文：一句一句地朗读，每句的录音交给口语评测 SDK 评分；读完最后一句后，
 * 把各句的评测结果和整段录音交给朗读结果页面（ReadingResultFragment）。
 *
 * 启动方式：launch(...)，或 extras "sentences"（ArrayList&lt;String&gt;，已分好的句子）和 "task"。
 */
@ContentView(R.layout.activity_reading)
public class ReadingActivity extends BaseActivity {

    /**
     * Intent extra keys. launch fills in the task, the text and the id; a caller that supplies
     * "sentences" instead skips the splitting in postOnCreate.
     */
    private static final String EXTRA_SENTENCES = "sentences";
    private static final String EXTRA_TASK = "task";
    private static final String EXTRA_READ_TEXT = "readText";
    private static final String EXTRA_READTEXT_ID = "readtextId";

    /** 单词得分低于此值算读错（朗读结果页面标红的界限） */
    private static final float WRONG_WORD_SCORE = 2;
    /** 评测服务的采样格式：16kHz、16bit、单声道 */
    private static final int SAMPLE_RATE = 16000;

    /** 按句末标点和换行分句，句末标点和紧跟的引号留在句子里 */
    private static final Pattern SENTENCE = Pattern.compile("[^.!?。！？\\r\\n]+[.!?。！？]*[\"'”’]?");
    /**
     * Matches any letter or digit in any script; splitSentences drops fragments without one, such
     * as a lone "..." or "——".
     */
    private static final Pattern READABLE = Pattern.compile("[\\p{L}\\p{N}]");

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.txt_sentence_index)
    private TextView txtSentenceIndex;
    @ViewInject(R.id.txt_current_sentence)
    private TextView txtCurrentSentence;
    @ViewInject(R.id.txt_sentence_score)
    private TextView txtSentenceScore;
    @ViewInject(R.id.volume_bar)
    private ProgressBar volumeBar;
    @ViewInject(R.id.btn_record)
    private Button btnRecord;

    private Task task;
    private ArrayList<String> sentences;
    /** 整段课文，结果页面在其中标出各个单词 */
    private String readText;
    private long readtextId;

    /** 正在朗读的句子 */
    private int current;
    /** 正在录音或评测的这一句，没有时为 null */
    private IOralEvalSDK oralEvalSDK;
    /** 这一句的录音，评测成功后才并入整段录音 */
    private ByteArrayOutputStream sentenceAudio;
    /** 已评测的各句的录音 */
    private final ByteArrayOutputStream readingAudio = new ByteArrayOutputStream();
    /** 各句的评测结果：[{"sentenceResult":[{"content","score"}]}] */
    private final JSONArray results = new JSONArray();
    /**
     * Totals across successfully evaluated sentences: scoreSum adds each sentence's score, while
     * wordsCount and wrongCount count words other than sil and fil.
     */
    private int scoreSum;
    private int wordsCount;
    private int wrongCount;
    /**
     * The error onError reported for the current attempt; it is reset when a sentence starts and
     * read by onStop to choose the toast text.
     */
    private IOralEvalSDK.Error lastError;
    /**
     * Set in onDestroy so that an onStop arriving after the activity is gone returns without
     * touching views.
     */
    private boolean destroyed;

    /**
     * @param readText   要朗读的课文
     * @param readtextId 课文的 id，用于录音文件的名字
     */
    public static void launch(Activity from, Task task, String readText, long readtextId) {
        // launch never passes sentences, so postOnCreate splits readText itself.
        Intent intent = new Intent(from, ReadingActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        intent.putExtra(EXTRA_READ_TEXT, readText);
        intent.putExtra(EXTRA_READTEXT_ID, readtextId);
        from.startActivity(intent);
    }

    @Override
    protected void preOnCreate() {

    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.reading_title);
        // The server has to be configured here, before onViewOnClick calls
        // OralEvalSDKFactory.start.
        OralEvalSDKFactory.initServerAndPort(getString(R.string.oral_eval_host), getResources().getInteger(R.integer.oral_eval_port));

        Intent intent = getIntent();
        task = (Task) intent.getSerializableExtra(EXTRA_TASK);
        readtextId = intent.getLongExtra(EXTRA_READTEXT_ID, 0);
        sentences = intent.getStringArrayListExtra(EXTRA_SENTENCES);
        // With pre-split sentences, readText is rebuilt by joining them with single spaces, so the
        // result page gets the sentences' text rather than the original spacing and line breaks.
        if (sentences != null) {
            readText = TextUtils.join(" ", sentences);
        } else {
            readText = intent.getStringExtra(EXTRA_READ_TEXT);
            sentences = splitSentences(readText);
        }
        // The list is empty when readText is null or has no letter or digit; finishing here keeps
        // showSentence from calling sentences.get(0) on an empty list.
        if (sentences.isEmpty()) {
            showToastText(R.string.reading_no_content);
            finish();
            return;
        }
        showSentence();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because destroyed is set and oralEvalSDK is cleared, onStop returns early and
        // onAudioData drops any buffers that come from the stopped session.
        destroyed = true;
        if (oralEvalSDK != null) {
            oralEvalSDK.stop();
            oralEvalSDK = null;
        }
    }

    @OnClick({R.id.btn_record})
    public void onViewOnClick(View view) {
        // null means idle. The reference is cleared only in onStop (or onDestroy), so the button
        // alternates between starting a session and stopping it.
        if (oralEvalSDK == null) {
            // 开始朗读这一句
            sentenceAudio = new ByteArrayOutputStream();
            lastError = null;
            // A fresh buffer per attempt means audio from a failed attempt is thrown away when the
            // sentence is read again.
            oralEvalSDK = OralEvalSDKFactory.start(this, sentences.get(current), 0, evalCallback);
            btnRecord.setText(R.string.reading_finish_sentence);
        } else {
            // 读完了，等评测结果
            oralEvalSDK.stop();
            // Disabled until onStop arrives, so a second session can't be started while this one
            // is still being evaluated.
            btnRecord.setEnabled(false);
            btnRecord.setText(R.string.reading_evaluating);
        }
    }

    private final IOralEvalSDK.ICallback evalCallback = new IOralEvalSDK.ICallback() {
        @Override
        public void onStart(IOralEvalSDK sender) {
            volumeBar.setProgress(0);
        }

        @Override
        public void onStop(IOralEvalSDK sender, String result, boolean flag, String error) {
            // Callbacks from a session other than the current one are ignored.
            if (destroyed || sender != oralEvalSDK) {
                return;
            }
            // Clearing the reference first puts the button back in its idle state for the next
            // press.
            oralEvalSDK = null;
            volumeBar.setProgress(0);
            btnRecord.setEnabled(true);
            btnRecord.setText(R.string.reading_start);
            // On failure current does not advance, so the next press re-reads the same sentence.
            if (flag) {
                addSentenceResult(JSON.parseObject(result));
            } else {
                AppLog.e("oral evaluation failed: " + error);
                showToastText(getString(R.string.reading_eval_failed, getErrorText(lastError)));
            }
        }

        @Override
        public void onError(IOralEvalSDK sender, IOralEvalSDK.Error error, IOralEvalSDK.OfflineSDKPreparationError e) {
            // Only stored here; the message is shown when onStop reports the failure, falling back
            // to the server text if nothing was stored.
            lastError = error;
        }

        @Override
        public void onAudioData(IOralEvalSDK sender, byte[] buffer, int offset, int length) {
            if (sender == oralEvalSDK) {
                sentenceAudio.write(buffer, offset, length);
            }
        }

        @Override
        public void onVolume(IOralEvalSDK sender, int volume) {
            volumeBar.setProgress(volume);
        }
    };

    /**
     * 记下一句的评测结果（{"score":0-100,"sentenceResult":[{"content","score"}]}），进入下一句；
     * 最后一句之后显示朗读结果
     */
    private void addSentenceResult(JSONObject result) {
        // A missing word list is treated as empty; the sentence is still recorded and its score
        // still counts.
        JSONArray words = result.getJSONArray("sentenceResult");
        if (words == null) {
            words = new JSONArray();
        }
        // Example: words [the 3.5, sil 0, cat 1.2] add 2 to wordsCount and 1 to wrongCount, since
        // 1.2 < 2.
        for (int i = 0; i < words.size(); i++) {
            JSONObject word = words.getJSONObject(i);
            String content = word.getString("content");
            // 静音和填充音不是课文里的词
            if ("sil".equals(content) || "fil".equals(content)) {
                continue;
            }
            wordsCount++;
            if (word.getFloatValue("score") < WRONG_WORD_SCORE) {
                wrongCount++;
            }
        }
        // Only the word list is kept per sentence; the overall score goes into scoreSum.
        JSONObject sentenceResult = new JSONObject();
        sentenceResult.put("sentenceResult", words);
        results.add(sentenceResult);

        int score = result.getIntValue("score");
        scoreSum += score;
        // Audio is appended only after a successful evaluation, so readingAudio holds one accepted
        // take per sentence, in reading order.
        byte[] audio = sentenceAudio.toByteArray();
        readingAudio.write(audio, 0, audio.length);
        txtSentenceScore.setText(getString(R.string.reading_sentence_score, score));
        txtSentenceScore.setVisibility(View.VISIBLE);

        current++;
        if (current < sentences.size()) {
            showSentence();
        } else {
            showReadingResult();
        }
    }

    private void showSentence() {
        txtSentenceIndex.setText(getString(R.string.reading_sentence_index, current + 1, sentences.size()));
        txtCurrentSentence.setText(sentences.get(current));
    }

    private void showReadingResult() {
        // The id and the current millis in the name keep repeated readings of the same text from
        // overwriting one another.
        String recordPath = SDCardUtil.getInstance(this).path("/J0/Task/Attachment/Record/")
                + "read_" + readtextId + "_" + System.currentTimeMillis() + ".wav";
        try {
            writeWav(new File(recordPath), readingAudio.toByteArray());
        } catch (IOException e) {
            AppLog.e("saving the reading to " + recordPath + " failed", e);
            showToastText(R.string.reading_save_failed);
            // When saving fails, the result page is still launched, with a null recording path.
            recordPath = null;
        }

        JSONObject data = new JSONObject();
        // The average over all sentences, rounded: scores 80, 91 and 70 give 241 / 3 = 80.33,
        // which becomes 80.
        data.put("totalScore", Math.round((float) scoreSum / sentences.size()));
        data.put("wrongCount", wrongCount);
        data.put("wordsCount", wordsCount);
        data.put("result", results);
        ReadingResultFragment.launch(this, task, readText, data.toJSONString(), recordPath);
        finish();
    }

    private String getErrorText(IOralEvalSDK.Error error) {
        // error is null when onError never ran for this attempt; unmapped values also fall back to
        // the server message.
        if (error == null) {
            return getString(R.string.oral_eval_error_server);
        }
        switch (error) {
            case Network:
                return getString(R.string.oral_eval_error_network);
            case AudioDevice:
                return getString(R.string.oral_eval_error_audio);
            case Unknown_word:
                return getString(R.string.oral_eval_error_word);
            case Offline:
                return getString(R.string.oral_eval_error_offline);
            default:
                return getString(R.string.oral_eval_error_server);
        }
    }

    /**
     * 把课文分成句子：以句号、问号、感叹号（中英文）和换行为界，不含字母或数字的片段不算一句
     */
    private static ArrayList<String> splitSentences(String text) {
        ArrayList<String> list = new ArrayList<String>();
        if (text == null) {
            return list;
        }
        Matcher matcher = SENTENCE.matcher(text);
        // Example: "Hi! Go on.\nOK" yields "Hi!", " Go on." and "OK"; the trim below removes the
        // leading space.
        while (matcher.find()) {
            String sentence = matcher.group().trim();
            if (READABLE.matcher(sentence).find()) {
                list.add(sentence);
            }
        }
        return list;
    }

    /**
     * 写 16kHz、16bit、单声道的 WAV 文件
     */
    private static void writeWav(File file, byte[] pcm) throws IOException {
        File dir = file.getParentFile();
        // A directory that can't be created becomes an IOException, which showReadingResult
        // catches.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The 44-byte little-endian PCM header: the RIFF size is 36 plus the data length, the fmt
        // chunk has size 16, format 1 (PCM) and 1 channel, the byte rate is 16000 × 2 = 32000,
        // block align is 2 and there are 16 bits per sample.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(header.array());
            out.write(pcm);
        } finally {
            // Closed in finally, so the file handle is released even if a write fails.
            out.close();
        }
    }
}
