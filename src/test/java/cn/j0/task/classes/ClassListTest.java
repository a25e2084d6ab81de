/*
 * Tests the list of a user's classes: what a teacher sees for each class, refreshing after a
 * change on the server, creating a class, joining by code, and dismissing every class. The list is
 * reached from MainActivity's drawer through openMyClasses, or once from HomeActivity's tile. Each
 * change the app makes is also checked in the server's class lists through classesOf.
 */
package cn.j0.task.classes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.group.ClassDetailActivity;
import cn.j0.task.ui.activity.group.CreateClassActivity;

import static cn.j0.task.classes.ClassScreens.*;
import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My classes from MainActivity's drawer, creating a class, joining one by its code. */
@RunWith(RobolectricTestRunner.class)
public class ClassListTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void teacherSeesHisClassesFromTheDrawer() throws Exception {
        signInTeacher();
        MainActivity main = openMyClasses();
        waitForText(main, "三年级二班数学");
        String shown = texts(main);
        // Each class card shows name, code, member count and creation date in that order; the
        // first class has two members and the second one.
        assertTrue(shown, shown.contains("三年级二班英语\n班级号：600101\n2人\n2016年02月29日"));
        assertTrue(shown, shown.contains("三年级二班数学\n班级号：600102\n1人\n2016年03月01日"));

        // the student joins the second class on his phone; pulling the list down shows it
        server("/app/class/joinclass.html?class_id=600102&uuid=" + STUDENT_UUID);
        // Pulling down on a row reloads the list; the poll then waits for the second class's count
        // to reach two.
        pullToRefresh(main, "三年级二班数学");
        // main is copied into a final local so the anonymous Condition can refer to it.
        final MainActivity shown2 = main;
        waitFor(new Condition() {
            public boolean holds() {
                return texts(shown2).contains("三年级二班数学\n班级号：600102\n2人");
            }
        });
    }

    @Test
    public void teacherCreatesAClass() throws Exception {
        signInTeacher();
        MainActivity main = openMyClasses();
        waitForText(main, "三年级二班数学");
        clickMenu(main, R.id.action_add_class);
        CreateClassActivity create = next(main, CreateClassActivity.class);
        typeIn(create, R.id.edtGroupName, "四年级一班语文");
        ((com.rey.material.widget.Spinner) create.findViewById(R.id.spinnerGrade)).setSelection(4);
        ((com.rey.material.widget.Spinner) create.findViewById(R.id.spinnerSubject)).setSelection(1);
        // The test then waits for the new class in the list left open behind the create screen,
        // and checks the server stored its name.
        click(create, R.id.btnCreate);
        waitForText(main, "四年级一班语文");
        String classes = classesOf(TEACHER_UUID);
        assertTrue(classes, classes.contains("\"className\":\"四年级一班语文\""));
    }

    @Test
    public void aClassNeedsAName() throws Exception {
        signInTeacher();
        MainActivity main = openMyClasses();
        clickMenu(main, R.id.action_add_class);
        CreateClassActivity create = next(main, CreateClassActivity.class);
        // A name of spaces only is refused as empty with group_code_empty, and after idling the
        // server holds no class with that name.
        typeIn(create, R.id.edtGroupName, "  ");
        click(create, R.id.btnCreate);
        assertEquals(create.getString(R.string.group_code_empty), lastToast());
        idle(300);
        assertFalse(classesOf(TEACHER_UUID).contains("\"className\":\"  \""));
    }

    @Test
    public void studentJoinsAClassByItsCode() throws Exception {
        // this time "my classes" from HomeActivity's tile, with the screen's own add button
        signInStudent();
        HomeActivity home = start(HomeActivity.class);
        clickText(home, "我的班级");
        FragmentContainerActivity classes = next(home, FragmentContainerActivity.class);
        waitForText(classes, "退出班级");
        // On this screen the add action is R.id.action_menu rather than MainActivity's
        // action_add_class; it opens an input dialog for the class code.
        clickMenu(classes, R.id.action_menu);
        answerInputDialog("600102");
        waitForText(classes, "三年级二班数学");
        String shown = texts(classes);
        assertTrue(shown, shown.contains("三年级二班英语"));
        // The student now belongs to both classes, on screen and on the server.
        assertTrue(classesOf(STUDENT_UUID).contains("600102"));
    }

    @Test
    public void aWrongCodeGivesTheServersMessage() throws Exception {
        signInStudent();
        MainActivity main = openMyClasses();
        clickMenu(main, R.id.action_add_class);
        // An unknown code is refused by the server, and its message 班级号不存在 is shown in a toast.
        answerInputDialog("999999");
        waitFor(new Condition() {
            public boolean holds() {
                return lastToast() != null && lastToast().contains("班级号不存在");
            }
        });
    }

    @Test
    public void teacherDismissesBothClassesAndNoneIsLeftInTheList() throws Exception {
        signInTeacher();
        MainActivity main = openMyClasses();
        waitForText(main, "三年级二班数学");
        clickRow(main, "三年级二班数学");
        ClassDetailActivity detail = next(main, ClassDetailActivity.class);
        waitForText(detail, "删除班级");
        clickRow(detail, "删除班级");
        clickInDialog("解散班级");
        confirmDialog();
        // the screen he came from now shows the one class left, its grid at once
        waitForText(main, "删除班级");

        // Dismissing also started a new MainActivity; its drawer's classes item reloads, and with
        // one class left the grid opens directly.
        MainActivity again = next(detail, MainActivity.class);
        ((android.support.design.widget.NavigationView) again.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.action_group, 0);
        waitForText(again, "删除班级");
        clickRow(again, "删除班级");
        clickInDialog("解散班级");
        confirmDialog();
        assertFalse(classesOf(TEACHER_UUID).contains("600101"));
        // back on the screen he started from: the dismissed class's grid is gone, no class is left
        idle(1000);
        // With no class left, the original screen no longer shows any grid.
        assertFalse(texts(main), texts(main).contains("删除班级"));
    }
}
