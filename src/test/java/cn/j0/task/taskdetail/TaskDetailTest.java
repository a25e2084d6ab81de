package cn.j0.task.taskdetail;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.api.GroupApi;
import cn.j0.task.session.Session;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.SplashActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A task's details open from a row of the task list (TaskFragment, which the app starts
 * for a saved user), one test for each attachment mode (a normal task's, mode 0, in
 * TaskDetailActivity). Seed: stubs/server/seed.json (tasks 201-205 in class 101).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /** The app's start for a saved user reaches the task list; a row opens its details. */
    static TaskDetail2Activity openFromList(String title) throws Exception {
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        FragmentContainerActivity list = AppDriver.next(splash, FragmentContainerActivity.class);
        AppDriver.waitForText(list, title);
        AppDriver.clickText(list, title);
        TaskDetail2Activity detail = AppDriver.next(list, TaskDetail2Activity.class);
        AppDriver.waitForText(detail, title);
        return detail;
    }

    static int rows(Activity activity) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.comm_recycler_view);
        return recycler.getAdapter().getItemCount();
    }

    @Test
    public void studentOpensWordTask() throws Exception {
        AppDriver.signInStudent();
        TaskDetail2Activity detail = openFromList("Unit 1 水果单词");
        AppDriver.waitForText(detail, "apple");
        String texts = AppDriver.texts(detail);
        assertTrue(texts, texts.contains("n. 苹果"));
        assertEquals(4, rows(detail));
        assertTrue(texts, texts.contains("提交作业"));
    }

    @Test
    public void studentOpensWorkbookExamPages() throws Exception {
        AppDriver.signInStudent();
        TaskDetail2Activity detail = openFromList("练习册第一单元");
        // the exam tree's type-3 leaves are the scanned pages
        assertEquals(2, rows(detail));
        AppDriver.waitForText(detail, "提交作业");
    }

    @Test
    public void teacherOpensExamPaperPages() throws Exception {
        AppDriver.signInTeacher();
        TaskDetail2Activity detail = openFromList("期中模拟试卷");
        assertEquals(2, rows(detail));
        String texts = AppDriver.texts(detail);
        assertTrue(texts, texts.contains("0人已提交"));
        assertTrue(texts, texts.contains("学生回复"));
    }

    @Test
    public void studentOpensReadingText() throws Exception {
        AppDriver.signInStudent();
        TaskDetail2Activity detail = openFromList("朗读 My Family");
        AppDriver.waitForText(detail, "My father is a doctor.");
        AppDriver.waitForText(detail, "提交作业");
    }

    /** A normal task the teacher assigned, opened from the saved user's task list: the detail that shows every type. */
    static TaskDetailActivity openNormalTask(boolean asTeacher) throws Exception {
        AppDriver.Answer created = new AppDriver.Answer();
        GroupApi.getInstance().createTask("101", 0, "画一张全家福", "", null, 1, null, 1, "画全家福",
                AppDriver.signInTeacher().getUuid(), created);
        assertEquals(200, created.get().getIntValue("status"));
        if (!asTeacher) {
            AppDriver.signInStudent();
        }
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        FragmentContainerActivity list = AppDriver.next(splash, FragmentContainerActivity.class);
        AppDriver.waitForText(list, "画全家福");
        AppDriver.clickText(list, "画全家福");
        final TaskDetail2Activity detail = AppDriver.next(list, TaskDetail2Activity.class);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return detail.isFinishing();
            }
        });
        TaskDetailActivity task = AppDriver.next(detail, TaskDetailActivity.class);
        AppDriver.waitForText(task, "画一张全家福");
        return task;
    }

    /** The teacher's row counts the replies, and its button shows the replies tab. */
    @Test
    public void teacherOpensNormalTask() throws Exception {
        TaskDetailActivity task = openNormalTask(true);
        AppDriver.waitForText(task, "学生回复");
        assertTrue(AppDriver.texts(task), AppDriver.texts(task).contains("画全家福"));
        AppDriver.waitForText(task, "0人已提交");
        AppDriver.click(task, R.id.view_committed);
        assertEquals(1, ((ViewPager) task.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** The student's row button opens his answer screen; handed in, the row offers his reply. */
    @Test
    public void studentHandsInNormalTask() throws Exception {
        TaskDetailActivity task = openNormalTask(false);
        AppDriver.waitForText(task, "提交作业");
        AppDriver.click(task, R.id.start_task);
        FragmentContainerActivity answer = AppDriver.next(task, FragmentContainerActivity.class);
        ((EditText) answer.findViewById(R.id.edtTaskContent)).setText("全家福画好了");
        AppDriver.click(answer, R.id.btnSubmit);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "提交成功".equals(AppDriver.lastToast());
            }
        });
        AppDriver.Answer work = new AppDriver.Answer();
        GroupApi.getInstance().getMyWork("101", String.valueOf(task.getIntent().getSerializableExtra("taskId")),
                Session.getInstance().getCurrentUser().getUuid(), work);
        assertEquals("全家福画好了", work.get().getString("text"));
        AppDriver.waitForText(task, "我的回复");
        AppDriver.waitForText(task, "已提交");
    }

    /** A task the server does not know (e.g. deleted meanwhile): the app shows the server's message. */
    @Test
    public void unknownTaskShowsServerMessage() throws Exception {
        AppDriver.signInStudent();
        android.content.Intent intent = new android.content.Intent();
        intent.putExtra(TaskDetail2Activity.BUNDLE_KEY_TASK_ID, "999");
        AppDriver.start(TaskDetail2Activity.class, intent);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "作业不存在".equals(AppDriver.lastToast());
            }
        });
    }
}
