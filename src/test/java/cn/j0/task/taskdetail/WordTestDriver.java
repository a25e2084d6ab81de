package cn.j0.task.taskdetail;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.word.FinishTestActivity;
import cn.j0.task.ui.activity.word.TestWordActivity;
import cn.j0.task.ui.activity.word.WordDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the student's part in the word test (TestWordActivity) of the seeded task "Unit 1 水果单词":
 * Robolectric decodes no audio and has no microphone, so the words' pron audio "plays" for 300 ms
 * (the test notes which word's audio was played, as a student hears it) and the microphone gives
 * what {@link #speak} says: a voice (a -15 dBFS tone) for a while, then silence.
 */
final class WordTestDriver {

    /** the seeded words of task 203, name -> meaning */
    static final Map<String, String> UNIT1 = new LinkedHashMap<String, String>();

    static {
        UNIT1.put("apple", "n. 苹果");
        UNIT1.put("banana", "n. 香蕉");
        UNIT1.put("orange", "n. 橙子");
        UNIT1.put("pear", "n. 梨");
    }

    /** the titles TestWordActivity shows for its four modes */
    static final String PRONOUNCE = "跟读单词";
    static final String LISTEN_CHOOSE = "听音选词";
    static final String READ_CHOOSE = "看词选意";
    static final String LISTEN_SPELL = "听音拼写";

    /** the word whose audio was played last */
    static volatile String heard;
    /** the sample rate the evaluator records at */
    static final int RATE = 16000;
    /** how long the student speaks after pressing the record button */
    static volatile long utteranceMs;
    /** samples the microphone has given to the current recording */
    static volatile long recorded;

    /** the modes met in the last run, in order */
    final List<String> modes = new ArrayList<String>();
    /** the words looked up (WordDetailActivity) in the last run */
    final List<String> lookedUp = new ArrayList<String>();
    /** when set, the first reading screen is first answered with silence, the first spelling with blanks */
    boolean tryEmptyAnswers;
    /** the words so answered */
    String silenceTried;
    String blankTried;

    private WordTestDriver() {
    }

    static WordTestDriver install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                for (String word : UNIT1.keySet()) {
                    if (source.equals(DataSource.toDataSource("http://api.example/upload/pron/" + word + ".wav"))) {
                        heard = word;
                    }
                }
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        final ShadowAudioRecord.AudioRecordSource microphone = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                long voiced = utteranceMs * RATE / 1000;
                for (int i = 0; i < sizeInShorts; i++, recorded++) {
                    audioData[offsetInShorts + i] = recorded < voiced
                            ? (short) (8000 * Math.sin(2 * Math.PI * 220 * recorded / RATE)) : 0;
                }
                return sizeInShorts;
            }
        };
        // each recording (a new AudioRecord) starts with the utterance (a tone) of utteranceMs, then silence
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            private AudioRecord current;

            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                if (record != current) {
                    current = record;
                    recorded = 0;
                }
                return microphone;
            }
        });
        heard = null;
        return new WordTestDriver();
    }

    static String title(Activity test) {
        return ((TextView) test.findViewById(R.id.txtTitleName)).getText().toString();
    }

    /**
     * Answers test screens until the finish screen opens, which it returns. wrong(word, mode) says
     * which answers to get wrong; after a wrong answer the word's details open and "继续测试" goes
     * on.
     */
    FinishTestActivity answerAll(TestWordActivity first, Mistakes mistakes) throws Exception {
        Activity current = first;
        for (int screens = 0; screens < 80; screens++) {
            TestWordActivity test = (TestWordActivity) current;
            if (test.isFinishing()) {
                // it picked a word already asked in all four modes and went on to another screen
                current = follow(test);
                continue;
            }
            String mode = title(test);
            modes.add(mode);
            String word = answer(test, mode, mistakes);
            Activity next;
            try {
                next = follow(test);
            } catch (AssertionError e) {
                throw new AssertionError("no screen followed " + mode + " of " + word + "; modes so far " + modes
                        + "; shown:" + AppDriver.texts(test) + "; toast " + AppDriver.lastToast());
            }
            if (next instanceof WordDetailActivity) {
                lookedUp.add(word);
                AppDriver.waitForText(next, UNIT1.get(word));
                AppDriver.waitForText(next, word);
                next = continueTest((WordDetailActivity) next, test);
            }
            if (next instanceof FinishTestActivity) {
                return (FinishTestActivity) next;
            }
            assertTrue("started " + next, next instanceof TestWordActivity);
            current = next;
        }
        fail("the test did not end");
        return null;
    }

    /**
     * Idles until the activity has started another one (e.g. once the reading is scored) and
     * starts that. Robolectric does not destroy finished activities, so finished test screens
     * still observe "lookWordDetailGoBack" and start screens of their own; those are dropped.
     */
    static Activity follow(final Activity activity) throws Exception {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped: started by a finished screen
        }
        heard = null;
        return AppDriver.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** In the word's details, "继续测试" goes back to the test, which moves on to the next word. */
    static Activity continueTest(WordDetailActivity detail, TestWordActivity test) throws Exception {
        AppDriver.click(detail, R.id.btnContinueTest);
        assertTrue(detail.isFinishing());
        return follow(test);
    }

    interface Mistakes {
        boolean wrong(String word, String mode);
    }

    static final Mistakes NONE = new Mistakes() {
        public boolean wrong(String word, String mode) {
            return false;
        }
    };

    /** Answers one screen (right or as mistakes says); returns the word asked. */
    String answer(TestWordActivity test, String mode, Mistakes mistakes) throws Exception {
        if (PRONOUNCE.equals(mode)) {
            String word = ((TextView) test.findViewById(R.id.txtWord)).getText().toString();
            if (tryEmptyAnswers && silenceTried == null) {
                // silence is no answer: the evaluator ends in an error and the screen waits
                int count = BaseApplication.getInstance().getTestCount();
                speak(test, 0);
                AppDriver.idle(500);
                assertNull(shadowOf(test).peekNextStartedActivity());
                assertEquals(count, BaseApplication.getInstance().getTestCount());
                silenceTried = word;
            }
            boolean wrong = mistakes.wrong(word, mode);
            // reading the word takes about 300 ms + 80 ms a letter; a mumble is much shorter
            speak(test, wrong ? 150 : 300 + 80 * word.length());
            return word;
        }
        if (READ_CHOOSE.equals(mode)) {
            String word = ((TextView) test.findViewById(R.id.txt_word)).getText().toString();
            choose(test, UNIT1.get(word), mistakes.wrong(word, mode));
            return word;
        }
        // the listening modes play the word's audio when the screen shows
        final String[] word = new String[1];
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return (word[0] = heard) != null;
            }
        });
        if (LISTEN_CHOOSE.equals(mode)) {
            choose(test, UNIT1.get(word[0]), mistakes.wrong(word[0], mode));
        } else if (LISTEN_SPELL.equals(mode)) {
            com.rey.material.widget.EditText edit = (com.rey.material.widget.EditText) test.findViewById(R.id.edtWord);
            if (tryEmptyAnswers && blankTried == null) {
                // a blank answer only asks for the word
                edit.setText("  ");
                AppDriver.click(test, R.id.btnSure);
                assertEquals("请输入单词", AppDriver.lastToast());
                assertNull(shadowOf(test).peekNextStartedActivity());
                blankTried = word[0];
            }
            edit.setText(mistakes.wrong(word[0], mode) ? word[0] + "x" : " " + word[0].toUpperCase() + " ");
            AppDriver.click(test, R.id.btnSure);
        } else {
            fail("unknown test mode " + mode);
        }
        return word[0];
    }

    /** Taps the option showing the meaning (or another one when wrong). */
    static void choose(Activity test, String meaning, boolean wrong) {
        int[] options = {R.id.option_a, R.id.option_b, R.id.option_c, R.id.option_d};
        int[] rows = {R.id.layout_a, R.id.layout_b, R.id.layout_c, R.id.layout_d};
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < options.length; i++) {
            String text = ((TextView) test.findViewById(options[i])).getText().toString();
            shown.add(text);
            if (text.equals(meaning) != wrong) {
                AppDriver.click(test, rows[i]);
                return;
            }
        }
        fail("options " + shown + " for " + meaning);
    }

    /** Holds the record button down while saying something for ms (0: silence), then lets it go. */
    static void speak(Activity test, long ms) {
        View record = test.findViewById(R.id.imgViewRecord);
        long t = SystemClock.uptimeMillis();
        utteranceMs = ms;
        recorded = 0;
        touch(record, t, MotionEvent.ACTION_DOWN);
        // the recorder keeps the pace of real time: let go 200 ms after the utterance
        final long until = (ms + 200) * RATE / 1000;
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return recorded >= until;
            }
        });
        touch(record, t, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, long downTime, int action) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    static void assertShows(Activity activity, String text) {
        String texts = AppDriver.texts(activity);
        assertTrue(texts, texts.contains(text));
    }
}
