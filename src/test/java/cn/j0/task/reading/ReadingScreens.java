package cn.j0.task.reading;

import android.app.Activity;
import android.media.AudioRecord;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.WeakHashMap;

import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.SplashActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;

/**
 * What the reading and reply tests share: the way from the app's start to a task's details, a
 * microphone that "hears" a reader (Robolectric's AudioRecord hands out silence by itself), and
 * the fragment a FragmentContainerActivity hosts.
 */
final class ReadingScreens {

    static final String READ_TASK = "朗读 My Family";
    static final String READ_TEXT = "This is my family. My father is a doctor. My mother is a teacher. I love my family.";

    /** The task list openTask went through */
    static FragmentContainerActivity taskList;

    private ReadingScreens() {
    }

    /** The app's start for a saved user reaches the task list; the row opens the task's details. */
    static TaskDetail2Activity openTask(String title) throws Exception {
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        final FragmentContainerActivity list = AppDriver.next(splash, FragmentContainerActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.comm_recycler_view);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
            }
        });
        // older tasks are further down: scroll as a finger would until the row shows
        for (int i = 0; i < 10 && AppDriver.findText(list, title) == null; i++) {
            rows.scrollBy(0, rows.getHeight() / 2);
            AppDriver.idle(100);
        }
        AppDriver.waitForText(list, title);
        AppDriver.clickText(list, title);
        taskList = list;
        TaskDetail2Activity detail = AppDriver.next(list, TaskDetail2Activity.class);
        AppDriver.waitForText(detail, title);
        return detail;
    }

    /**
     * From now on each recording hears a reader speak for speakMs, pause for pauseMs, then speak
     * again (a 220 Hz tone at about -12 dBFS stands for the voice; the pause is silence).
     */
    static void readerSpeaks(final int speakMs, final int pauseMs) {
        // Robolectric asks the provider for the source on every read: the position in the
        // recording is kept per AudioRecord
        final Map<AudioRecord, long[]> positions = new WeakHashMap<AudioRecord, long[]>();
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                synchronized (positions) {
                    if (!positions.containsKey(record)) {
                        positions.put(record, new long[1]);
                    }
                }
                final long[] position = positions.get(record);
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        for (int i = 0; i < size; i++, position[0]++) {
                            long ms = position[0] * 1000 / 16000;
                            boolean voiced = ms < speakMs || ms >= speakMs + pauseMs;
                            data[offset + i] = voiced ? (short) (8000 * Math.sin(2 * Math.PI * 220 * position[0] / 16000.0)) : 0;
                        }
                        return size;
                    }
                };
            }
        });
    }

    /** The microphone fails: every read answers AudioRecord.ERROR_INVALID_OPERATION. */
    static void microphoneFails() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
    }

    private static void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Each test starts afresh with the student signed in, and leaves the microphone quiet. */
    static TestRule studentWithMicrophone() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                AppDriver.freshStart();
                AppDriver.signInStudent();
            }

            @Override
            protected void after() {
                quietMicrophone();
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentContainerActivity activity, Class<T> cls) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
