/*
 * Covers a class's document and micro-course lists in ClassFileActivity, opened from the English
 * class's grid through openClassFiles. Documents are browsed into a folder, and a PDF is opened
 * through an ACTION_VIEW intent. Micro-courses are renamed and deleted through long-press dialogs,
 * and the result is checked against the server's attachment listing.
 */
package cn.j0.task.classes;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.ui.activity.group.ClassDetailActivity;
import cn.j0.task.ui.activity.group.ClassFileActivity;

import static cn.j0.task.classes.ClassScreens.*;
import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A class's documents and micro-courses: folders, opening a file, renaming and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ClassFilesTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /**
     * Serves both the document and micro-course rows; waiting for the row before clicking covers
     * the grid still filling in.
     */
    private ClassFileActivity openClassFiles(String item) throws Exception {
        ClassDetailActivity detail = openTeachersClass("三年级二班英语");
        waitForText(detail, item);
        clickRow(detail, item);
        return next(detail, ClassFileActivity.class);
    }

    @Test
    public void teacherBrowsesTheDocumentsAndOpensOne() throws Exception {
        final ClassFileActivity docs = openClassFiles("班级文档");
        waitForText(docs, "Unit 1 Words");
        String shown = texts(docs);
        assertTrue(shown, shown.contains("第一单元"));
        // No text containing 微课 (micro-course) appears in the document list.
        assertFalse(shown, shown.contains("微课"));

        clickText(docs, "第一单元");
        // A folder opens another ClassFileActivity for its contents, with the folder name shown
        // there.
        ClassFileActivity folder = next(docs, ClassFileActivity.class);
        waitForText(folder, "Lesson 1 Exercise");
        assertTrue(texts(folder).contains("第一单元"));

        // The PDF is clicked on the first list, which stays open under the folder screen; the view
        // intent is started asynchronously, so the test polls for it.
        clickText(docs, "Unit 1 Words");
        // A one-element array lets the anonymous Condition pass the found intent back, since it
        // can only capture final locals.
        final Intent[] view = new Intent[1];
        waitFor(new Condition() {
            public boolean holds() {
                view[0] = shadowOf(docs).getNextStartedActivity();
                return view[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The intent points at a local file, and its non-zero length shows the document was
        // written out before it was handed to a viewer.
        assertTrue(new java.io.File(view[0].getData().getPath()).length() > 0);
    }

    @Test
    public void teacherRenamesAndDeletesMicroCourses() throws Exception {
        ClassFileActivity micro = openClassFiles("班级微课");
        waitForText(micro, "Lesson 1 微课");
        // Each row shows the course title and its duration, here 3分5秒 (3 minutes 5 seconds).
        assertTrue(texts(micro), texts(micro).contains("课文朗读") && texts(micro).contains("3分5秒"));

        // A long press opens the row's action dialog; idle(300) lets it appear before an option is
        // picked.
        rowWithText(micro, "Lesson 1 微课").performLongClick();
        idle(300);
        clickInDialog("重命名");
        answerInputDialog("Lesson 1 课文讲解");
        waitForText(micro, "Lesson 1 课文讲解");

        rowWithText(micro, "课文朗读").performLongClick();
        idle(300);
        clickInDialog("删除");
        confirmDialog();
        idle(500);
        assertFalse(texts(micro), texts(micro).contains("课文朗读"));

        // Asking the server for the same listing confirms the rename and delete were stored, not
        // just shown.
        String answer = server("/app/task/groupattachments.html?class_id=101&dir_id=0&item_type=15&uuid=" + TEACHER_UUID);
        assertTrue(answer, answer.contains("Lesson 1 课文讲解"));
        assertFalse(answer, answer.contains("课文朗读"));
    }
}
