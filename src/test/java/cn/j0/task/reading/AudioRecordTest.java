package cn.j0.task.reading;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.task.AudioRecordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * From the answer to a normal task, the student records a short answer (AudioRecordActivity,
 * the androidlame recorder stand-in, which writes WAV audio under the .mp3 name) and it becomes an
 * attachment of the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {

    @Rule
    public final TestRule student = ReadingScreens.studentWithMicrophone();

    @Test
    public void recordAnswerBecomesAttachment() throws Exception {
        ReadingScreens.readerSpeaks(10000, 0);
        FragmentContainerActivity answer = NormalTaskTest.openAnswer("提交作业");
        NormalTaskTest.addAttachment(answer, R.id.llytRecord);
        AudioRecordActivity recorder = AppDriver.nextForResult(answer, AudioRecordActivity.class);
        assertEquals("00:00", ReadingScreens.text(recorder, R.id.recordingTime));

        AppDriver.click(recorder, R.id.toggleRecord);
        AppDriver.idle(600);
        // the label counts the seconds (of the main looper's clock)
        assertNotEquals("00:00", ReadingScreens.text(recorder, R.id.recordingTime));
        AppDriver.click(recorder, R.id.toggleRecord);
        assertEquals(View.INVISIBLE, recorder.findViewById(R.id.toggleRecordContainer).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.trash).getVisibility());

        AppDriver.click(recorder, R.id.done);
        assertEquals(12, org.robolectric.Shadows.shadowOf(recorder).getResultCode());
        String path = org.robolectric.Shadows.shadowOf(recorder).getResultIntent().getStringExtra("recordPath");
        assertTrue(path, path.endsWith(".mp3"));
        RandomAccessFile file = new RandomAccessFile(path, "r");
        byte[] riff = new byte[4];
        file.readFully(riff);
        assertEquals("RIFF", new String(riff, "US-ASCII"));
        // about 0.6 s of 16 kHz 16-bit audio
        assertTrue("length " + file.length(), file.length() > 44 + 16000);
        file.close();

        AppDriver.returnResult(recorder);
        String name = new File(path).getName().replace(".mp3", "");
        NormalTaskTest.waitForAttachment(answer, name);
    }
}
