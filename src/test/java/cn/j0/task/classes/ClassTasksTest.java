/*
 * Drives a class's task screens end to end through the app's own activities and a local server
 * seeded with class 101's tasks. Each test signs in a teacher or a student, reaches
 * GroupTaskActivity from the class screen, the drawer or the schedule, and reads the rows shown
 * with texts. The task opened from a row is checked through the "taskId" extra it hands to
 * TaskDetailActivity. One test also turns the list before handing in a task, to check that the
 * finished tab still updates afterwards.
 */
package cn.j0.task.classes;

import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.j0.task.R;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.group.ClassDetailActivity;
import cn.j0.task.ui.activity.task.GroupTaskActivity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;
import cn.j0.task.ui.fragment.GroupDoingTaskFragment;
import cn.j0.task.ui.fragment.GroupFinishedTaskFragment;

import static cn.j0.task.classes.ClassScreens.*;
import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class's tasks. Seed: class 101 has 练习册第一单元, 期中模拟试卷, Unit 1 水果单词, 朗读 My Family
 * and Unit 2 动物单词, the last one done by the student.
 */
@RunWith(RobolectricTestRunner.class)
// tall enough for the class's five tasks
@Config(qualifiers = "h1000dp")
public class ClassTasksTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from freshStart, and a test that needs a user signs in on its own
        // after it.
        freshStart();
    }

    @Test
    public void teacherSeesTheClassTasksAndOpensOne() throws Exception {
        // openTeachersClass signs the teacher in and returns only after the class screen shows its
        // 作业 row, so the click below finds it.
        ClassDetailActivity detail = openTeachersClass("三年级二班英语");
        clickRow(detail, "作业");
        // next takes the activity that the click above started, typed as GroupTaskActivity.
        GroupTaskActivity tasks = next(detail, GroupTaskActivity.class);
        // The list loads from the server, so the test waits for the last seeded task before it
        // reads the whole screen.
        waitForText(tasks, "Unit 2 动物单词");
        String shown = texts(tasks);
        // Comparing indexOf positions in the joined screen text checks the order of the rows, not
        // just that they are there.
        assertTrue(shown, shown.indexOf("朗读 My Family") < shown.indexOf("Unit 1 水果单词"));
        assertTrue(shown, shown.contains("练习册第一单元") && shown.contains("期中模拟试卷"));

        clickRow(tasks, "朗读 My Family");
        TaskDetailActivity task = next(tasks, TaskDetailActivity.class);
        // The extra is compared as text through String.valueOf, so the check holds whatever boxed
        // type the row puts under "taskId".
        assertEquals("204", String.valueOf(task.getIntent().getSerializableExtra("taskId")));
    }

    @Test
    public void studentSeesDoingAndFinishedTasks() throws Exception {
        signInStudent();
        MainActivity main = openMyClasses();
        // 退出班级 only shows once the student's class view has loaded, so waiting for it keeps the 作业
        // click from running too early.
        waitForText(main, "退出班级");
        clickRow(main, "作业");
        GroupTaskActivity tasks = next(main, GroupTaskActivity.class);
        // the student's rows show each task's content (记住四个动物单词 is Unit 2 动物单词's)
        waitForText(tasks, "记住四个动物单词");
        // Both tab titles must be on screen before the tabs' fragments are read.
        assertTrue(texts(tasks), texts(tasks).contains("进行中") && texts(tasks).contains("已完成"));
        String doing = null;
        String finished = null;
        // The two tabs are found by fragment type rather than by position, and each tab's text is
        // read from its own view.
        for (Fragment fragment : tasks.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupDoingTaskFragment) {
                doing = texts(fragment.getView());
            } else if (fragment instanceof GroupFinishedTaskFragment) {
                finished = texts(fragment.getView());
            }
        }
        assertTrue(doing, doing.contains("完成练习册第12、13页") && doing.contains("大声朗读课文"));
        // Together with the check on the finished tab, this proves the done task sits in exactly
        // one tab.
        assertFalse(doing, doing.contains("记住四个动物单词"));
        assertTrue(finished, finished.contains("记住四个动物单词"));
        assertFalse(finished, finished.contains("大声朗读课文"));

        clickRow(tasks, "大声朗读课文");
        // Task 204 is the same task the teacher opened from 朗读 My Family, so the student's row
        // opens it by its content text.
        assertEquals("204", String.valueOf(next(tasks, TaskDetailActivity.class).getIntent().getSerializableExtra("taskId")));
    }

    @Test
    public void teacherSeesTheTasksOfADayFromTheSchedule() throws Exception {
        // The task is created before HomeActivity starts, so the schedule loads it on its first
        // request.
        signInTeacher();
        // a task assigned today (from the teacher's other device)
        server("/app/task/create.json?classId=101&title=" + java.net.URLEncoder.encode("今天的作业", "UTF-8")
                + "&tasktype=1&taskStatus=1&uuid=" + TEACHER_UUID);
        HomeActivity home = start(HomeActivity.class);
        clickText(home, "我的日程");
        FragmentContainerActivity schedule = next(home, FragmentContainerActivity.class);
        // Only the task created above is expected to count for today; the seeded tasks are not.
        waitForText(schedule, "1个作业");
        clickRow(schedule, "1个作业");
        GroupTaskActivity tasks = next(schedule, GroupTaskActivity.class);
        waitForText(tasks, "今天的作业");
        // A list opened from the schedule holds only that day's tasks, so a seeded class task must
        // be missing from it.
        assertFalse(texts(tasks), texts(tasks).contains("Unit 2 动物单词"));
    }

    /** The student turns the phone on his class's tasks, then hands in a doing task: it shows as finished. */
    @Test
    public void studentRotatesTheTasksThenHandsOneIn() throws Exception {
        signInStudent();
        MainActivity main = openMyClasses();
        waitForText(main, "退出班级");
        clickRow(main, "作业");
        // The activity is built from the intent MainActivity started, then set up and recreated as
        // a rotation would do it; the returned instance is the recreated one, so the later
        // fragment lookups reach the new fragments.
        GroupTaskActivity tasks = Robolectric.buildActivity(GroupTaskActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        waitForText(tasks, "完成练习册第12、13页");
        clickRow(tasks, "完成练习册第12、13页");
        TaskDetailActivity task = next(tasks, TaskDetailActivity.class);
        waitForText(task, "提交作业");
        click(task, R.id.start_task);
        FragmentContainerActivity answer = next(task, FragmentContainerActivity.class);
        ((com.rey.material.widget.EditText) answer.findViewById(R.id.edtTaskContent)).setText("第12、13页做完了");
        click(answer, R.id.btnSubmit);
        // The toast is the sign that the submission came back from the server; a fixed idle would
        // not wait for it.
        waitFor(new Condition() {
            public boolean holds() {
                return "提交成功".equals(lastToast());
            }
        });
        String finished = null;
        // The recreated task list stayed behind the detail screens, so this checks that its
        // finished tab picked up the handed-in task.
        for (Fragment fragment : tasks.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupFinishedTaskFragment) {
                finished = texts(fragment.getView());
            }
        }
        assertTrue(finished, finished.contains("完成练习册第12、13页"));
    }
}
