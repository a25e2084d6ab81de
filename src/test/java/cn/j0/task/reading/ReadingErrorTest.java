/*
 * Drives the reading screen through two failure paths under Robolectric: a microphone whose every
 * read reports an error, and a recordings folder blocked by a plain file of the same name. Both
 * tests reach the reading screen through startReading, from a detail screen opened by
 * ReadingScreens.openTask. The student rule gives each test a fresh signed-in student and clears
 * the audio source afterwards. The first test checks that the screen stays on sentence 1 of 4 and
 * is ready to record again. The second reads all four sentences and checks that the result screen
 * neither plays nor submits, so the task still offers "提交作业".
 */
package cn.j0.task.reading;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.task.ReadingActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The branches the reading rests on: an evaluation that fails (the SDK reports the error through
 * its callback) keeps the student on the sentence; a reading whose recording could not be kept is
 * not submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingErrorTest {

    @Rule
    public final TestRule student = ReadingScreens.studentWithMicrophone();

    /**
     * Waits for the detail's commit label before clicking, so the click lands on a button that
     * already shows it, then returns the ReadingActivity that the click started.
     */
    static ReadingActivity startReading(TaskDetail2Activity detail) throws Exception {
        AppDriver.waitForText(detail, "提交作业");
        AppDriver.click(detail, R.id.txt_commit);
        return AppDriver.next(detail, ReadingActivity.class);
    }

    @Test
    public void failedEvaluationKeepsTheSentence() throws Exception {
        // The failing source is installed before the reading screen opens, so the first read after
        // the record click already returns the error.
        ReadingScreens.microphoneFails();
        final ReadingActivity reading = startReading(ReadingScreens.openTask(ReadingScreens.READ_TASK));
        AppDriver.click(reading, R.id.btn_record);
        // Polls for the toast rather than asserting at once; only after it shows are the button
        // label and the index checked, so they describe the state after the failure was handled.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "无法录音，请检查麦克风，请重新朗读这一句".equals(AppDriver.lastToast());
            }
        });
        assertEquals("开始朗读", ReadingScreens.text(reading, R.id.btn_record));
        assertTrue(reading.findViewById(R.id.btn_record).isEnabled());
        // The index still reads 1 of 4: the failed sentence was not counted as read.
        assertEquals("第 1/4 句", ReadingScreens.text(reading, R.id.txt_sentence_index));
        assertFalse(reading.isFinishing());
    }

    @Test
    public void readingWithoutRecordingIsNotSubmitted() throws Exception {
        // the recordings' folder cannot be made: a file has its name
        File records = new File(Environment.getExternalStorageDirectory(), "J0/Task/Attachment/Record");
        // mkdirs creates J0/Task/Attachment so that createNewFile can put a regular file at
        // Record; the assertion stops the test if that path already existed.
        records.getParentFile().mkdirs();
        assertTrue(records.createNewFile());
        // 10000 ms of speech with no pause, so each 300 ms sentence below is voiced from start to
        // end.
        ReadingScreens.readerSpeaks(10000, 0);
        TaskDetail2Activity detail = ReadingScreens.openTask(ReadingScreens.READ_TASK);
        ReadingActivity reading = startReading(detail);
        // Four reads, one per sentence of the task's 1/4 to 4/4 count.
        for (int i = 0; i < 4; i++) {
            ReadingTest.readSentence(reading, 300);
        }
        // The save-failure toast shows after the last sentence, yet the flow still moves on to the
        // result screen.
        assertEquals("录音保存失败", AppDriver.lastToast());
        FragmentContainerActivity result = AppDriver.next(reading, FragmentContainerActivity.class);
        assertNotNull(AppDriver.findText(result, "朗读结果"));

        // Playback and submit both answer "文件不存在"; the toast shadow is reset in between so the
        // second assertion cannot pass on the first toast.
        AppDriver.click(result, R.id.layout_record_back);
        assertEquals("文件不存在", AppDriver.lastToast());
        org.robolectric.shadows.ShadowToast.reset();
        AppDriver.clickMenu(result, R.id.action_menu);
        assertEquals("文件不存在", AppDriver.lastToast());
        // Gives pending work 300 ms before checking that the result screen stays open and the
        // detail still offers "提交作业", i.e. nothing was submitted.
        AppDriver.idle(300);
        assertFalse(result.isFinishing());
        assertEquals("提交作业", ReadingScreens.text(detail, R.id.txt_commit));
    }
}
