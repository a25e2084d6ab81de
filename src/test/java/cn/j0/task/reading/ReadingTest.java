/*
 * Reads the seeded reading task end to end under Robolectric: open the task, read its four
 * sentences with a simulated reader, then check the result screen's score, word counts and
 * per-word colours. The test then replays the recording and submits it. readSentence is the shared
 * step, also used by ReadingErrorTest. It presses record twice around a real-time wait and then
 * waits until the sentence index moves on or the screen finishes. The reader's audio set by
 * readerSpeaks must be installed before the task opens, and the student rule resets the app and
 * the microphone around each test.
 */
package cn.j0.task.reading;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.task.ReadingActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;
import cn.j0.task.ui.fragment.ReadingResultFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The student reads the seeded reading task sentence by sentence; each recording is scored
 * by the evaluation service stand-in through the app's oral-evaluation SDK; the result shows the
 * total and the wrong words, replays the recording and is submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Rule
    public final TestRule student = ReadingScreens.studentWithMicrophone();

    /** Reads one sentence: start, let the reader speak for ms of real time, stop, wait for the score. */
    static void readSentence(final ReadingActivity reading, long ms) {
        // Captures the index label before recording so the wait below can tell when the screen has
        // moved on.
        final String index = ReadingScreens.text(reading, R.id.txt_sentence_index);
        AppDriver.click(reading, R.id.btn_record);
        // The label switches to "读完了" on the first click, which shows that recording began.
        assertEquals("读完了", ReadingScreens.text(reading, R.id.btn_record));
        // The simulated microphone is read for this stretch of time, so ms decides how much of the
        // speak/pause pattern the recording holds.
        AppDriver.idle(ms);
        AppDriver.click(reading, R.id.btn_record);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                // After the fourth sentence the index no longer changes, so a finishing activity
                // also ends the wait.
                return reading.isFinishing() || !index.equals(ReadingScreens.text(reading, R.id.txt_sentence_index));
            }
        });
    }

    @Test
    public void readScoreReplayAndSubmit() throws Exception {
        // speech, a pause in the middle of each sentence, speech again
        ReadingScreens.readerSpeaks(250, 450);
        // readerSpeaks(250, 450) above voices 0–250 ms, is silent 250–700 ms, and voices again
        // from 700 ms, so a 1000 ms sentence holds both speech and silence.
        TaskDetail2Activity detail = ReadingScreens.openTask(ReadingScreens.READ_TASK);
        AppDriver.waitForText(detail, "提交作业");
        AppDriver.click(detail, R.id.txt_commit);
        ReadingActivity reading = AppDriver.next(detail, ReadingActivity.class);
        assertEquals("第 1/4 句", ReadingScreens.text(reading, R.id.txt_sentence_index));
        assertEquals("This is my family.", ReadingScreens.text(reading, R.id.txt_current_sentence));
        // Four sentences; after the fourth the reading screen finishes and hands over to the
        // result screen.
        for (int i = 0; i < 4; i++) {
            readSentence(reading, 1000);
        }
        assertTrue(reading.isFinishing());

        FragmentContainerActivity resultScreen = AppDriver.next(reading, FragmentContainerActivity.class);
        ReadingResultFragment result = ReadingScreens.fragment(resultScreen, ReadingResultFragment.class);
        int score = Integer.parseInt(ReadingScreens.text(resultScreen, R.id.score));
        // Only bounded, not exact: the silent stretch makes some words score low, but the exact
        // total depends on the evaluation.
        assertTrue("score " + score, score > 0 && score < 100);
        // READ_TEXT has 4 + 5 + 5 + 4 = 18 words.
        assertEquals("18", ReadingScreens.text(resultScreen, R.id.word_count));
        int wrong = Integer.parseInt(ReadingScreens.text(resultScreen, R.id.wrong_word_count));
        assertTrue("wrong " + wrong, wrong > 0 && wrong < 18);

        // the words said during the pause are red, the others green
        ListView list = (ListView) resultScreen.findViewById(R.id.word_list_view);
        // The second row of the list holds the whole text as one Spanned.
        Spanned text = (Spanned) ((TextView) list.getChildAt(1)).getText();
        assertEquals(ReadingScreens.READ_TEXT, text.toString());
        int red = 0;
        int green = 0;
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Spans in #ff0b0b count as wrong words and any other colour as right; with, say, 5
            // wrong the text must carry 5 red and 13 green spans.
            if (span.getForegroundColor() == Color.parseColor("#ff0b0b")) {
                red++;
            } else {
                green++;
            }
        }
        assertEquals(wrong, red);
        assertEquals(18 - wrong, green);

        // replay the recording
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // Every source gets a 4000 ms duration and a 0 ms preparation delay, so the shadow
            // player can start at once.
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(4000, 0);
            }
        });
        AppDriver.click(resultScreen, R.id.layout_record_back);
        // Reads the fragment's mediaPlayer field directly to see that the tap started playback.
        assertTrue(result.mediaPlayer.isPlaying());

        AppDriver.clickMenu(resultScreen, R.id.action_menu);
        // Submission answers through a toast, so the test polls for "提交成功" before checking that
        // the screen closed.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "提交成功".equals(AppDriver.lastToast());
            }
        });
        assertTrue(resultScreen.isFinishing());
        // The detail screen's commit label changes to "我的回复" once the reply exists.
        AppDriver.waitForText(detail, "我的回复");
        // and in the task list
        TextView status = (TextView) AppDriver.rowWithText(ReadingScreens.taskList, ReadingScreens.READ_TASK).findViewById(R.id.txt_status);
        assertEquals(resultScreen.getString(R.string.finished), status.getText().toString());
    }
}
