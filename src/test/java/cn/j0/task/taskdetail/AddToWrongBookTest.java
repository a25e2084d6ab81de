package cn.j0.task.taskdetail;

import android.app.Activity;
import android.support.design.widget.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.task.GroupTaskActivity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;

import static org.junit.Assert.assertTrue;

/**
 * In a workbook task's detail (TaskDetailActivity, from the class's task screen) the student
 * adds an exam item to his wrong-answer book, which then counts it. Seed: task 201's unit is item
 * exam 311; the book holds 24 questions (16 not mastered), 2 of them added this week.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToWrongBookTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.signInStudent();
    }

    @Test
    public void addExamItemToWrongBook() throws Exception {
        MainActivity main = AppDriver.start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_group, 0);
        AppDriver.waitForText(main, "退出班级");
        AppDriver.clickRow(main, "作业");
        GroupTaskActivity tasks = AppDriver.next(main, GroupTaskActivity.class);
        AppDriver.waitForText(tasks, "完成练习册第12、13页");
        AppDriver.clickRow(tasks, "完成练习册第12、13页");
        TaskDetailActivity detail = AppDriver.next(tasks, TaskDetailActivity.class);
        AppDriver.waitForText(detail, "加入错题本");
        AppDriver.clickText(detail, "加入错题本");
        AppDriver.waitForText(detail, "已加入错题本");

        HomeActivity home = AppDriver.start(HomeActivity.class);
        AppDriver.clickText(home, "我的错题");
        Activity book = AppDriver.next(home, FragmentContainerActivity.class);
        AppDriver.waitForText(book, "共有错题 25 道，未掌握 17 道");
        assertTrue(AppDriver.texts(book), AppDriver.texts(book).contains("本周新增错题 3 道，未掌握 2 道"));
    }
}
