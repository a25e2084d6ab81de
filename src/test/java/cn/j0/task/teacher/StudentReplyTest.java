package cn.j0.task.teacher;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.SplashActivity;
import cn.j0.task.ui.activity.note.WrongDetailActivity;
import cn.j0.task.ui.activity.task.AdminReplyActivity;
import cn.j0.task.ui.activity.task.GroupTaskActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class's replies to a task ("学生回复" of the task detail, TaskTeaReplyFragment)
 * and one student's reply (AdminReplyActivity, from the replies tab of TaskDetailActivity), by the
 * task's type. The student hands in through the app's own GroupApi first (TeacherScreens).
 */
@RunWith(RobolectricTestRunner.class)
public class StudentReplyTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /** The student's reply from the replies tab of the class task's detail. */
    static AdminReplyActivity openReply(String title) throws Exception {
        TaskDetailActivity detail = FollowTaskTest.openFromClassTasks(title);
        FollowTaskTest.showReplies(detail);
        AppDriver.waitForText(detail, "李小明");
        AppDriver.clickText(detail, "李小明");
        AdminReplyActivity reply = AppDriver.next(detail, AdminReplyActivity.class);
        AppDriver.waitForText(reply, "李小明");
        return reply;
    }

    /** The teacher's task list (the app's start) → 朗读 My Family's details showing the count → its replies. */
    private static FragmentContainerActivity readingReplies(String committed) throws Exception {
        AppDriver.signInTeacher();
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        FragmentContainerActivity list = AppDriver.next(splash, FragmentContainerActivity.class);
        AppDriver.waitForText(list, "朗读 My Family");
        AppDriver.clickText(list, "朗读 My Family");
        TaskDetail2Activity detail = AppDriver.next(list, TaskDetail2Activity.class);
        AppDriver.waitForText(detail, committed);
        AppDriver.click(detail, R.id.txt_commit);
        return AppDriver.next(detail, FragmentContainerActivity.class);
    }

    static JSONObject feedback(final String taskId) {
        return TeacherScreens.call(new TeacherScreens.ApiCall() {
            public void run(String uuid, FastJsonCallback callback) {
                GroupApi.getInstance().getFeedback("101", TeacherScreens.STUDENT_UUID, Integer.parseInt(taskId), uuid, callback);
            }
        });
    }

    /** The task list's task detail → "学生回复" → who handed in; a reply opens. */
    @Test
    public void classRepliesFromTaskDetail() throws Exception {
        TeacherScreens.studentReads();
        FragmentContainerActivity replies = readingReplies("1人已提交");
        AppDriver.waitForText(replies, "李小明");
        assertTrue(AppDriver.texts(replies), AppDriver.texts(replies).contains("已提交"));
        AppDriver.clickText(replies, "李小明");
        AppDriver.next(replies, TaskStuReplyActivity.class);
    }

    /** A student who has not handed in has no reply to open. */
    @Test
    public void uncommittedStudentHasNoReply() throws Exception {
        FragmentContainerActivity replies = readingReplies("0人已提交");
        AppDriver.waitForText(replies, "未提交");
        AppDriver.clickText(replies, "李小明");
        assertNull(AppDriver.next(replies));
        assertEquals("该学生还没有提交作业", AppDriver.lastToast());
    }

    /** A word task's reply: time, accuracy, the wrong words; like it and take the like back. */
    @Test
    public void wordReplyLikeAndUnlike() throws Exception {
        AppDriver.signInTeacher();
        AdminReplyActivity reply = openReply("Unit 2 动物单词");
        AppDriver.waitForText(reply, "1分35秒");
        String texts = AppDriver.texts(reply);
        assertTrue(texts, texts.contains("dog"));
        assertTrue(texts, texts.contains("fish"));
        AppDriver.click(reply, R.id.imgViewLike);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return feedback("205").getIntValue("liked") == 1;
            }
        });
        ImageView like = (ImageView) reply.findViewById(R.id.imgViewLike);
        assertEquals(R.drawable.icon_liked, shadowOf(like.getDrawable()).getCreatedFromResId());
        AppDriver.click(reply, R.id.imgViewLike);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return feedback("205").getIntValue("liked") == 0;
            }
        });
    }

    /** A workbook task's reply, answered like a normal task: the text and the attached page; a comment goes to the student. */
    @Test
    public void normalReplyComment() throws Exception {
        TeacherScreens.studentAnswers("201", "第12页做完了", 1);
        AppDriver.signInTeacher();
        AdminReplyActivity reply = openReply("练习册第一单元");
        AppDriver.waitForText(reply, "第12页做完了");
        AppDriver.waitForText(reply, "answer1.png");
        AppDriver.type(reply, R.id.edtComment, "画得很好");
        AppDriver.click(reply, R.id.btnSend);
        AppDriver.waitForText(reply, "画得很好");
        assertEquals("评语已发送", AppDriver.lastToast());
        assertEquals("画得很好", feedback("201").getString("feedback"));
    }

    /** A reading's reply: the score and the text with the badly read word marked; a comment. */
    @Test
    public void readReplyComment() throws Exception {
        TeacherScreens.studentReads();
        AppDriver.signInTeacher();
        AdminReplyActivity reply = openReply("朗读 My Family");
        AppDriver.waitForText(reply, "76");
        TextView oral = (TextView) reply.findViewById(R.id.txtOral);
        Spanned text = (Spanned) oral.getText();
        int doctor = text.toString().indexOf("doctor");
        ForegroundColorSpan[] marks = text.getSpans(doctor, doctor + 6, ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(0xffff0b0b, marks[0].getForegroundColor());
        AppDriver.click(reply, R.id.imgViewPingyu);
        EditText comment = (EditText) reply.findViewById(R.id.edtPingyu);
        comment.setText("doctor 再读几遍");
        comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // the field shows the typed text at once: wait for the server's answer instead
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "评语已发送".equals(AppDriver.lastToast());
            }
        });
        assertEquals("doctor 再读几遍", ((TextView) reply.findViewById(R.id.txtMyPingyu)).getText().toString());
        assertEquals("doctor 再读几遍", feedback("204").getString("feedback"));
    }

    /** A scanned exam paper's reply: its pages as the questions; one opens as a wrong question. */
    @Test
    public void examReplyOpensQuestion() throws Exception {
        TeacherScreens.studentAnswers("202", "", 2);
        AppDriver.signInTeacher();
        AdminReplyActivity reply = openReply("期中模拟试卷");
        AppDriver.waitForText(reply, "答对 0 / 2 题");
        ListView list = (ListView) reply.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, 1);
        WrongDetailActivity question = AppDriver.next(reply, WrongDetailActivity.class);
        assertEquals(20201, question.getIntent().getIntExtra("itemExamId", 0));
    }

    /** The student's own exam-paper reply (我的回复), below the answer's own head: the second page opens its question. */
    @Test
    public void studentExamReplyOpensSecondQuestion() throws Exception {
        TeacherScreens.studentAnswers("202", "", 2);
        Intent intent = new Intent();
        intent.putExtra("group", TeacherScreens.clazz("101"));
        GroupTaskActivity tasks = AppDriver.start(GroupTaskActivity.class, intent);
        AppDriver.waitForText(tasks, "认真完成试卷");
        AppDriver.clickRow(tasks, "认真完成试卷");
        TaskDetailActivity detail = AppDriver.next(tasks, TaskDetailActivity.class);
        AppDriver.waitForText(detail, "我的回复");
        AppDriver.click(detail, R.id.start_task);
        FragmentContainerActivity answer = AppDriver.next(detail, FragmentContainerActivity.class);
        AppDriver.waitForText(answer, "答对 0 / 2 题");
        // rows: the answer's head, the paper's head, then the pages
        ListView rows = (ListView) answer.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        WrongDetailActivity question = AppDriver.next(answer, WrongDetailActivity.class);
        assertEquals(20202, question.getIntent().getIntExtra("itemExamId", 0));
    }
}
