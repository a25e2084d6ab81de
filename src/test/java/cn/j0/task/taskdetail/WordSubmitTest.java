/*
 * Drives the student's word test of the shared "Unit 1 水果单词" task through takeTest, which starts
 * the app from SplashActivity, checks that the row reads "未完成", opens the details, steps through
 * the word cards and lets WordTestDriver answer every question by a Mistakes rule. takeTest keeps
 * the list and detail screens in fields, so each test can check them after the finish screen's
 * menu item submits. One test submits a perfect result, one submits three misses and then redoes
 * the test from the reply screen, and one submits after the teacher has ended the task and is
 * refused.
 */
package cn.j0.task.taskdetail;

import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.SplashActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;
import cn.j0.task.ui.activity.word.FinishTestActivity;
import cn.j0.task.ui.activity.word.RemenberWordsActivity;
import cn.j0.task.ui.activity.word.TestWordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The student sees the result and medal of the word test of "Unit 1 水果单词" and
 * submits it; the task then shows as committed, and its details offer "我的回复" and a redo.
 */
@RunWith(RobolectricTestRunner.class)
public class WordSubmitTest {

    /**
     * The same title as WordTaskTest, so both classes work on one seeded task.
     */
    static final String TASK = WordTaskTest.TASK;

    /**
     * Set only by takeTest; the tests read both after submitting, so takeTest must run first.
     */
    private FragmentContainerActivity list;
    private TaskDetail2Activity detail;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /** From the app's start: the task list, the task's details, the cards, the whole test. */
    private FinishTestActivity takeTest(WordTestDriver.Mistakes mistakes) throws Exception {
        WordTestDriver driver = WordTestDriver.install();
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        list = AppDriver.next(splash, FragmentContainerActivity.class);
        AppDriver.waitForText(list, TASK);
        // The precondition: the task has not been committed yet.
        assertEquals("未完成", status(list));
        AppDriver.clickRow(list, TASK);
        detail = AppDriver.next(list, TaskDetail2Activity.class);
        AppDriver.waitForText(detail, "提交作业");
        // On this word task the commit button opens the word cards rather than submitting
        // anything.
        AppDriver.click(detail, R.id.txt_commit);
        RemenberWordsActivity cards = AppDriver.next(detail, RemenberWordsActivity.class);
        // Four presses, one for each card; the fourth leads into the test.
        for (int i = 0; i < 4; i++) {
            AppDriver.click(cards, R.id.btnNext);
        }
        TestWordActivity first = AppDriver.next(cards, TestWordActivity.class);
        // Returns the finish screen reached after the last answer.
        return driver.answerAll(first, mistakes);
    }

    /** the status the task list shows in the task's row */
    static String status(FragmentContainerActivity list) {
        // Finds the row holding the title; its status text sits in txt_status.
        View row = AppDriver.rowWithText(list, TASK);
        return ((TextView) row.findViewById(R.id.txt_status)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void submitResultWithoutWrongWords() throws Exception {
        AppDriver.signInStudent();
        FinishTestActivity finish = takeTest(WordTestDriver.NONE);
        // With no misses the result is 0 wrong, 100% and the gold medal.
        assertEquals("0", text(finish, R.id.txtWrongCount));
        assertEquals("100%", text(finish, R.id.txtAccuracy));
        assertEquals("太棒了！你获得了金牌", text(finish, R.id.txtFinishContent));

        // The finish screen's menu item sends the result.
        AppDriver.clickMenu(finish, R.id.action_menu);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "提交成功".equals(AppDriver.lastToast());
            }
        });
        // After a successful submit the finish screen closes itself.
        assertTrue(finish.isFinishing());
        // the open screens heard "SubmitWordTaskSuccess"
        assertEquals("已完成", status(list));
        AppDriver.waitForText(detail, "我的回复");

        // the server keeps it: the refreshed list and the reopened details show it committed
        AppDriver.pullToRefresh(list, R.id.comm_swipe_layout);
        // Waits for the reload, so the status below comes from the server, not from the earlier
        // in-app update.
        AppDriver.idle(1000);
        assertEquals("已完成", status(list));
        AppDriver.clickRow(list, TASK);
        TaskDetail2Activity reopened = AppDriver.next(list, TaskDetail2Activity.class);
        AppDriver.waitForText(reopened, "我的回复");
    }

    /** With wrong words: a lesser medal, and "我的回复" lists them by the mode they were missed in. */
    @Test
    public void committedTaskShowsWrongWordsAndOffersRedo() throws Exception {
        AppDriver.signInStudent();
        FinishTestActivity finish = takeTest(new WordTestDriver.Mistakes() {
            public boolean wrong(String word, String mode) {
                // Since && binds tighter than ||, this misses apple in listen-choose, and pear in
                // read-choose and listen-spell, giving three wrong answers.
                return word.equals("apple") && mode.equals(WordTestDriver.LISTEN_CHOOSE)
                        || word.equals("pear") && (mode.equals(WordTestDriver.READ_CHOOSE) || mode.equals(WordTestDriver.LISTEN_SPELL));
            }
        });
        assertEquals("3", text(finish, R.id.txtWrongCount));
        assertEquals("81%", text(finish, R.id.txtAccuracy));
        assertEquals("不错哦！你获得了银牌", text(finish, R.id.txtFinishContent));
        AppDriver.clickMenu(finish, R.id.action_menu);
        AppDriver.waitForText(detail, "我的回复");

        // Once committed, the same button opens the reply screen instead of the cards.
        AppDriver.click(detail, R.id.txt_commit);
        TaskStuReplyActivity reply = AppDriver.next(detail, TaskStuReplyActivity.class);
        AppDriver.waitForText(reply, "81%");
        assertEquals("3", text(reply, R.id.txt_wrong_count_value));
        String texts = AppDriver.texts(reply);
        // Each wrong word appears under the label of the mode it was missed in, joined by a
        // newline.
        assertTrue(texts, texts.contains("听音选词\napple"));
        assertTrue(texts, texts.contains("听音拼写\npear"));
        assertTrue(texts, texts.contains("看词选意\npear"));

        // redo: the word cards again, from the first word
        AppDriver.clickMenu(reply, R.id.action_menu);
        RemenberWordsActivity cards = AppDriver.next(reply, RemenberWordsActivity.class);
        AppDriver.waitForText(cards, "n. 苹果");
    }

    /** The teacher ends the task while the student takes the test: the server refuses the result. */
    @Test
    public void submitToEndedTaskIsRefused() throws Exception {
        // The teacher signs in first only to supply the uuid for ending the task; the student then
        // signs in so the test runs as the student.
        final User teacher = AppDriver.signInTeacher();
        AppDriver.signInStudent();
        FinishTestActivity finish = takeTest(WordTestDriver.NONE);

        AppDriver.Answer ended = new AppDriver.Answer();
        // Ends task 203 of class 101 while the student's finish screen is still open.
        GroupApi.getInstance().updateTaskStatus(101, 203, 2, teacher.getUuid(), ended);
        assertEquals(200, ended.get().getIntValue("status"));

        AppDriver.clickMenu(finish, R.id.action_menu);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "作业已结束, 不能再提交".equals(AppDriver.lastToast());
            }
        });
        // A refused submit leaves the finish screen open and the row and details unchanged.
        assertFalse(finish.isFinishing());
        assertEquals("未完成", status(list));
        AppDriver.waitForText(detail, "提交作业");
    }
}
