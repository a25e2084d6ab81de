/*
 * Drives the teacher's path from a class's task list into one task's detail, using the app's real
 * screens, a freshly seeded server and a signed-in teacher. openFromClassTasks starts
 * GroupTaskActivity with the class fetched over the API. It then scrolls to the row with the given
 * title, taps it and returns the TaskDetailActivity that opens. showReplies moves that detail's
 * pager to its replies page. The tests go on from there into the task's content, check the replies
 * list, and end and restart a task, reading its status back from the server after each tap.
 */
package cn.j0.task.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.task.GroupTaskActivity;
import cn.j0.task.ui.activity.task.TaskContentActivity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;

import static org.junit.Assert.assertEquals;

/**
 * A task of the class's task screen (GroupTaskActivity, the class's first tile)
 * opens TaskDetailActivity: its content (TaskContentActivity), the students' replies, ending and
 * restarting it. Seed: task 205 (words, the student has handed it in), 204 (reading).
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTaskTest {

    @Before
    public void setUp() throws Exception {
        // freshStart forgets any saved user, so signing in has to come after it; the class and
        // task lookups below call the API as the signed-in user.
        AppDriver.freshStart();
        AppDriver.signInTeacher();
    }

    static TaskDetailActivity openFromClassTasks(String title) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("group", TeacherScreens.clazz("101"));
        GroupTaskActivity tasks = AppDriver.start(GroupTaskActivity.class, intent);
        // Waits for a task known to be in the seeded list, whatever title was asked for, so the
        // rows are loaded before the scan below.
        AppDriver.waitForText(tasks, "朗读 My Family");
        // scrolled to the task's row first: the list shows the newest tasks
        ListView list = (ListView) tasks.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // There is no break, so if several rows share the title, the last of them is selected.
            if (title.equals(((Task) list.getItemAtPosition(i)).getTitle())) {
                list.setSelection(i);
            }
        }
        // Gives the list time to lay out the selected row, since clickRow only finds text in
        // visible views.
        AppDriver.idle(100);
        AppDriver.clickRow(tasks, title);
        TaskDetailActivity detail = AppDriver.next(tasks, TaskDetailActivity.class);
        AppDriver.waitForText(detail, title);
        return detail;
    }

    /** The replies tab of the detail. */
    static void showReplies(TaskDetailActivity detail) {
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Index 1 is the second page; the idle lets its contents load before callers wait on them.
        AppDriver.idle(200);
    }

    @Test
    public void viewTaskWordList() throws Exception {
        TaskDetailActivity detail = openFromClassTasks("Unit 2 动物单词");
        AppDriver.waitForText(detail, "4个单词");
        AppDriver.clickText(detail, "4个单词");
        TaskContentActivity content = AppDriver.next(detail, TaskContentActivity.class);
        AppDriver.waitForText(content, "fish");
        AppDriver.waitForText(content, "n. 猫");
    }

    @Test
    public void viewReadingText() throws Exception {
        TaskDetailActivity detail = openFromClassTasks("朗读 My Family");
        AppDriver.waitForText(detail, "My father is a doctor.");
        AppDriver.clickText(detail, "My father is a doctor.");
        TaskContentActivity content = AppDriver.next(detail, TaskContentActivity.class);
        AppDriver.waitForText(content, "This is my family. My father is a doctor.");
    }

    @Test
    public void studentsReplies() throws Exception {
        TaskDetailActivity detail = openFromClassTasks("Unit 2 动物单词");
        showReplies(detail);
        AppDriver.waitForText(detail, "已提交");
        AppDriver.waitForText(detail, "李小明");
        // a student who handed it in is shown in the committed colour
        assertEquals(Color.parseColor("#16A085"), ((TextView) AppDriver.findText(detail, "李小明")).getCurrentTextColor());
    }

    @Test
    public void endAndRestartTask() throws Exception {
        TaskDetailActivity detail = openFromClassTasks("Unit 1 水果单词");
        showReplies(detail);
        AppDriver.waitForText(detail, "未提交");
        // The same button ends the task: its label turns to 重新开始 and the server's status for task
        // 203 becomes 2.
        AppDriver.click(detail, R.id.btnStartOrEndTask);
        AppDriver.waitForText(detail, "重新开始");
        assertEquals("结束作业成功", AppDriver.lastToast());
        assertEquals(2, TeacherScreens.task("203").getTaskStatus());

        // A second tap restarts the task: the label goes back to 结束作业 and the status to 1.
        AppDriver.click(detail, R.id.btnStartOrEndTask);
        AppDriver.waitForText(detail, "结束作业");
        assertEquals(1, TeacherScreens.task("203").getTaskStatus());
    }
}
