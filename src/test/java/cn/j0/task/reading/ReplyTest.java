/*
 * Opens committed replies in TaskStuReplyActivity from the student's and the teacher's side, for
 * word, reading and workbook tasks. setUp only resets the app; each test signs in itself, because
 * some sign in as a student to submit and then as the teacher to view. Replies either come from
 * the seeded server data or are sent first through GroupApi by submitReading or the workbook test,
 * and each such call is checked for status 200 before the UI is opened. The shared helpers
 * tapReplyRow and submitReading are static so other tests can call them.
 */
package cn.j0.task.reading;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import cn.j0.task.R;
import cn.j0.task.api.GroupApi;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.activity.task.ReadingActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;
import cn.j0.task.ui.activity.word.RemenberWordsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A committed reply opens in TaskStuReplyActivity, by the task's type — the
 * student's own word or reading result with "redo", and the teacher's view of a student's reply
 * with the comment action. The word task "Unit 2 动物单词" has a seeded result of the student.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    /**
     * The word task whose seeded result from the student is shown by both word tests.
     */
    static final String WORD_TASK = "Unit 2 动物单词";

    @Before
    public void setUp() throws Exception {
        // Unlike the reading tests there is no sign-in rule; each test chooses the account it
        // needs.
        AppDriver.freshStart();
    }

    @Test
    public void studentOpensWordReplyAndRedoes() throws Exception {
        AppDriver.signInStudent();
        TaskDetail2Activity detail = ReadingScreens.openTask(WORD_TASK);
        AppDriver.waitForText(detail, "我的回复");
        AppDriver.click(detail, R.id.txt_commit);
        TaskStuReplyActivity reply = AppDriver.next(detail, TaskStuReplyActivity.class);
        // "95秒" only shows once the reply's data has loaded, so it serves as the wait.
        AppDriver.waitForText(reply, "95秒");
        // 4 words, 3 mistakes out of 16 answers
        assertEquals("81%", ReadingScreens.text(reply, R.id.txt_right_value));
        assertEquals("3", ReadingScreens.text(reply, R.id.txt_wrong_count_value));
        assertNotNull(AppDriver.findText(reply, "我的回复"));

        // On the student's own word reply the menu is "redo": it opens the word cards again.
        AppDriver.clickMenu(reply, R.id.action_menu);
        RemenberWordsActivity cards = AppDriver.next(reply, RemenberWordsActivity.class);
        AppDriver.waitForText(cards, "下一个");
    }

    @Test
    public void studentOpensReadReplyReplaysAndRedoes() throws Exception {
        AppDriver.signInStudent();
        // Puts a reading reply on the server first, so the detail shows "我的回复" instead of the
        // commit label.
        submitReading();
        TaskDetail2Activity detail = ReadingScreens.openTask(ReadingScreens.READ_TASK);
        AppDriver.waitForText(detail, "我的回复");
        AppDriver.click(detail, R.id.txt_commit);
        TaskStuReplyActivity reply = AppDriver.next(detail, TaskStuReplyActivity.class);
        AppDriver.waitForText(reply, ReadingScreens.READ_TEXT);
        // 75, 18 and 1 come straight from totalScore, wordsCount and wrongCount in submitReading's
        // content.
        assertEquals("75", ReadingScreens.text(reply, R.id.score));
        assertEquals("18", ReadingScreens.text(reply, R.id.word_count));
        assertEquals("1", ReadingScreens.text(reply, R.id.wrong_word_count));
        Spanned text = (Spanned) ((TextView) AppDriver.findText(reply, ReadingScreens.READ_TEXT)).getText();
        // Characters 0 to 4 cover "This", the word scored 1.2 in submitReading, which must be
        // coloured #ff0b0b.
        ForegroundColorSpan[] spans = text.getSpans(0, 4, ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#ff0b0b"), spans[0].getForegroundColor());

        // the recording is fetched from the server and played
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A 1000 ms duration with no preparation delay for any source, so the fetched
                // recording can play at once.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        final ImageView icon = (ImageView) reply.findViewById(R.id.audio_playback_icon);
        AppDriver.click(reply, R.id.layout_record_back);
        // Playback is confirmed by the icon switching to icon_audio_stop, not by reaching into the
        // player.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_audio_stop;
            }
        });

        // Redo on a reading reply starts the reading screen again from its first sentence.
        AppDriver.clickMenu(reply, R.id.action_menu);
        ReadingActivity reading = AppDriver.next(reply, ReadingActivity.class);
        assertEquals("This is my family.", ReadingScreens.text(reading, R.id.txt_current_sentence));
    }

    /** A workbook task answered with a photo of a page (as MemberTaskReplyFragment sends it) shows the page. */
    @Test
    public void teacherOpensWorkbookAnswerPage() throws Exception {
        // The student's uuid is taken while signed in as the student and used as the submitter
        // below.
        String student = AppDriver.signInStudent().getUuid();
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page12.png");
        // Writes a PNG file to the cache directory to serve as the photographed page.
        NormalTaskTest.writePng(page, 0xff336699);
        AppDriver.Answer answer = new AppDriver.Answer();
        // Submits to task "201" with the page as the only file and two empty lists; the answer
        // object collects the server's reply.
        GroupApi.getInstance().submitTask(student, "201", "", "第12页", Arrays.asList(page.getAbsolutePath()),
                new ArrayList<Integer>(), new ArrayList<Integer>(), answer);
        // The submission must succeed before the teacher signs in, or the count below would not
        // reach one.
        assertEquals(200, answer.get().getIntValue("status"));

        // Switches accounts in the same test; the reply now exists on the server.
        AppDriver.signInTeacher();
        TaskDetail2Activity detail = ReadingScreens.openTask(NormalTaskTest.TASK);
        // "1人已提交" shows that the submission above is counted on the detail screen.
        AppDriver.waitForText(detail, "1人已提交");
        AppDriver.click(detail, R.id.txt_commit);
        FragmentContainerActivity replies = AppDriver.next(detail, FragmentContainerActivity.class);
        AppDriver.waitForText(replies, "李小明");
        tapReplyRow(replies, "李小明");
        TaskStuReplyActivity reply = AppDriver.next(replies, TaskStuReplyActivity.class);
        final ListView list = (ListView) reply.findViewById(R.id.list_view);
        // Waits for exactly three rows so the click below hits a row that has been laid out.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // header, the page, the comment footer
        list.performItemClick(list.getChildAt(1), 1, 1);
        InfoImageActivity image = AppDriver.next(reply, InfoImageActivity.class);
        // Only the end of the URL is checked: it must end with the uploaded file's name after an
        // underscore.
        assertTrue(image.getIntent().getStringExtra("imageUrl").endsWith("_page12.png"));
    }

    /** Taps a student's row: the row is a ripple layout, which hands a tap on to the view it wraps. */
    static void tapReplyRow(FragmentContainerActivity replies, String name) {
        ((ViewGroup) AppDriver.rowWithText(replies, name)).getChildAt(0).performClick();
        // Gives the click 100 ms to start the reply screen before the caller looks for it.
        AppDriver.idle(100);
    }

    /** The student's reading of the task, sent the way ReadingResultFragment sends it: "This" was wrong. */
    static void submitReading() throws Exception {
        // Writes 44 + 3200 bytes; only the first four are set to "RIFF" and the rest stay zero.
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reading.wav");
        byte[] bytes = new byte[44 + 3200];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, bytes, 0, 4);
        FileOutputStream out = new FileOutputStream(wav);
        out.write(bytes);
        out.close();
        // One sentence result with four words; "this" scores 1.2 against 4 for the others,
        // matching wrongCount 1.
        String content = "{\"totalScore\":75,\"wrongCount\":1,\"wordsCount\":18,\"result\":[{\"sentenceResult\":["
                + "{\"content\":\"this\",\"score\":1.2},{\"content\":\"is\",\"score\":4},{\"content\":\"my\",\"score\":4},"
                + "{\"content\":\"family\",\"score\":4}]}]}";
        AppDriver.Answer answer = new AppDriver.Answer();
        // Sends to task "204" as the current signed-in user, so that user must be signed in before
        // this is called.
        GroupApi.getInstance().submitReadTest(content, wav, "204", cn.j0.task.session.Session.getInstance().getCurrentUser().getUuid(),
                answer);
        // The server must accept the reading, or the later screens would show no reply.
        assertEquals(200, answer.get().getIntValue("status"));
    }

    @Test
    public void teacherCommentsOnStudentsReply() throws Exception {
        // As teacher the same word task offers "学生回复" instead of the student's own reply.
        AppDriver.signInTeacher();
        TaskDetail2Activity detail = ReadingScreens.openTask(WORD_TASK);
        AppDriver.waitForText(detail, "学生回复");
        AppDriver.click(detail, R.id.txt_commit);
        FragmentContainerActivity replies = AppDriver.next(detail, FragmentContainerActivity.class);
        AppDriver.waitForText(replies, "李小明");
        tapReplyRow(replies, "李小明");
        TaskStuReplyActivity reply = AppDriver.next(replies, TaskStuReplyActivity.class);
        AppDriver.waitForText(reply, "95秒");
        // The comment is empty before the teacher writes one.
        assertEquals("", ReadingScreens.text(reply, R.id.txt_comment));

        AppDriver.clickMenu(reply, R.id.action_menu);
        // The comment action shows a MaterialDialog with an input; the latest dialog is taken as
        // that one.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("动物单词再多读几遍");
        AppDriver.clickInDialog("确定");
        // Posting answers through a toast, so the test polls for "发表成功".
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "发表成功".equals(AppDriver.lastToast());
            }
        });
        // The comment shows on the open reply right after posting.
        assertEquals("动物单词再多读几遍", ReadingScreens.text(reply, R.id.txt_comment));

        // the comment is kept: the reply opened again shows it
        tapReplyRow(replies, "李小明");
        // Opens the reply again from the same replies screen, which is still alive beneath.
        TaskStuReplyActivity again = AppDriver.next(replies, TaskStuReplyActivity.class);
        AppDriver.waitForText(again, "动物单词再多读几遍");
    }
}
