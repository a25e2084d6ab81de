/*
 * Tests the English class's member list and the import of one class's students into another.
 * openMembers reaches ClassMemberActivity through the class grid and waits for the student row to
 * load. deleteShown reports whether a row's delete button is visible, and a long press on the
 * row's content is what can reveal it. Removals and imports are checked on screen and in the
 * server's class info and class lists.
 */
package cn.j0.task.classes;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.ui.activity.group.ClassDetailActivity;
import cn.j0.task.ui.activity.group.ClassMemberActivity;
import cn.j0.task.ui.activity.group.CreateClassSuccessActivity;
import cn.j0.task.ui.activity.group.ImportMeanActivity;

import static cn.j0.task.classes.ClassScreens.*;
import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A class's members, removing one, importing the students of another class. */
@RunWith(RobolectricTestRunner.class)
public class ClassMembersTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    private ClassMemberActivity openMembers() throws Exception {
        ClassDetailActivity detail = openTeachersClass("三年级二班英语");
        clickRow(detail, "学生");
        ClassMemberActivity members = next(detail, ClassMemberActivity.class);
        waitForText(members, "李小明");
        return members;
    }

    private static boolean deleteShown(ClassMemberActivity members, String name) {
        // Only visibility counts, so a delete button that is present but hidden reads as not
        // shown.
        return rowWithText(members, name).findViewById(R.id.txtDelete).getVisibility() == View.VISIBLE;
    }

    @Test
    public void teacherRemovesAMember() throws Exception {
        ClassMemberActivity members = openMembers();
        // Members are grouped with a count per group: one teacher marked as creator, then one
        // student.
        assertTrue(texts(members), texts(members).contains("老师(1)\n王老师\n创建者\n学生(1)\n李小明"));

        // The long press goes to rlytContent inside the row, not the row itself; idle(500) lets
        // the delete button appear.
        rowWithText(members, "李小明").findViewById(R.id.rlytContent).performLongClick();
        idle(500);
        assertTrue(deleteShown(members, "李小明"));
        clickInRow(members, "李小明", R.id.txtDelete);
        clickInDialog("删除");
        idle(500);
        assertFalse(texts(members), texts(members).contains("李小明"));
        assertFalse(server("/app/task/getclassinfo.html?class_id=101&uuid=" + TEACHER_UUID).contains(STUDENT_UUID));
    }

    @Test
    public void theCreatorCannotBeRemoved() throws Exception {
        ClassMemberActivity members = openMembers();
        rowWithText(members, "王老师").findViewById(R.id.rlytContent).performLongClick();
        idle(500);
        // The same long press on the creator's row leaves the delete button hidden.
        assertFalse(deleteShown(members, "王老师"));
        // nor by the server, whoever asks
        String answer = server("/app/task/quitclass.html?class_id=101&student_id=" + TEACHER_UUID + "&uuid=" + TEACHER_UUID);
        assertTrue(answer, answer.contains("\"status\":403"));
    }

    @Test
    public void teacherImportsTheStudentsOfAnotherClass() throws Exception {
        ClassDetailActivity detail = openTeachersClass("三年级二班数学");
        clickRow(detail, "导入学生");
        CreateClassSuccessActivity importing = next(detail, CreateClassSuccessActivity.class);
        // txtImportMean opens an explanation screen, which next() only collects; the import button
        // is clicked on the import screen itself.
        click(importing, R.id.txtImportMean);
        next(importing, ImportMeanActivity.class);

        click(importing, R.id.btnImport);
        // The dialog takes the code of the class whose students are copied in.
        answerInputDialog("600101");
        waitFor(new Condition() {
            public boolean holds() {
                return "导入成功".equals(lastToast());
            }
        });
        assertTrue(server("/app/task/getclassinfo.html?class_id=102&uuid=" + TEACHER_UUID).contains(STUDENT_UUID));
        // Splitting on "classId" and subtracting one counts the classes in the student's list: the
        // original class plus the one imported into, giving 2.
        assertEquals(2, classesOf(STUDENT_UUID).split("\"classId\"").length - 1);
    }
}
