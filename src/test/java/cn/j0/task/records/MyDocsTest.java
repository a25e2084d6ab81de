/*
 * Covers the teacher's documents and micro-courses screen, MyDocsActivity, reached three ways: the
 * main drawer, the home tile and the document picker of task creation. myDocsFromTheDrawer and
 * myCoursesFromTheHomeTile start the screen and wait for a known item, and OpenFilesTest reuses
 * them. The tests browse into a folder and back, rename and delete through the long-press dialog,
 * and check that the changes persist on reopening. One test checks that a blank name is refused,
 * and another that picked documents return to CreateTaskActivity. longPressRow and gone are small
 * helpers over the AppDriver statics.
 */
package cn.j0.task.records;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.j0.task.R;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.MyDocsActivity;
import cn.j0.task.ui.activity.task.CreateTaskActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.*;

/** My documents and micro-courses: folders, rename, delete, selecting documents for a task. */
@RunWith(RobolectricTestRunner.class)
public class MyDocsTest {

    @Before
    public void setUp() throws Exception {
        // Every test here runs as the teacher.
        freshStart();
        signInTeacher();
    }

    /** MainActivity's drawer opens my documents; waits until they show the text. */
    static MyDocsActivity myDocsFromTheDrawer(String shown) throws Exception {
        MainActivity main = start(MainActivity.class);
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        // Fires the drawer's menu action directly, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.action_docs, 0);
        MyDocsActivity docs = next(main, MyDocsActivity.class);
        // Waits on a caller-chosen item, so callers can pick one that their earlier steps have not
        // renamed or deleted.
        waitForText(docs, shown);
        return docs;
    }

    /** HomeActivity's tile opens my micro-courses. */
    static MyDocsActivity myCoursesFromTheHomeTile() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        clickRow(home, "我的微课");
        MyDocsActivity courses = next(home, MyDocsActivity.class);
        // "字母歌微课" is a seeded micro-course whose showing means the list has loaded.
        waitForText(courses, "字母歌微课");
        return courses;
    }

    /** The drawer opens my documents; a folder opens and back returns to the top. */
    @Test
    public void browseFoldersOfMyDocuments() throws Exception {
        MyDocsActivity docs = myDocsFromTheDrawer("课堂练习.pdf");
        assertNotNull(findText(docs, "我的文档"));
        clickRow(docs, "第一单元");
        waitForText(docs, "第一单元讲义.pdf");
        // Inside the folder, top-level items such as "课堂练习.pdf" are no longer listed.
        assertNull(findText(docs, "课堂练习.pdf"));

        // Calls onKeyDown directly; the test expects false, yet the list returns to the top level
        // and the activity stays open.
        assertFalse(docs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitForText(docs, "课堂练习.pdf");
        assertNull(findText(docs, "第一单元讲义.pdf"));
        assertFalse(docs.isFinishing());
    }

    /** The home tile opens my micro-courses. */
    @Test
    public void myMicroCoursesFromTheHomeTile() throws Exception {
        MyDocsActivity courses = myCoursesFromTheHomeTile();
        assertNotNull(findText(courses, "语音微课"));
        assertNotNull(findText(courses, "我的微课"));
        // The micro-course list holds no ordinary documents such as "课堂练习.pdf".
        assertNull(findText(courses, "课堂练习.pdf"));
    }

    /** Long press: rename a file, delete a file and a folder; the server keeps the changes. */
    @Test
    public void renameAndDeleteItems() throws Exception {
        MyDocsActivity docs = myDocsFromTheDrawer("课堂练习.pdf");
        longPressRow(docs, "教案.docx");
        clickInDialog("重命名");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("第一课教案.docx");
        clickInDialog("确定");
        waitForText(docs, "第一课教案.docx");

        longPressRow(docs, "课堂练习.pdf");
        clickInDialog("删除");
        clickInDialog("确定");
        // Deletion updates the list asynchronously, so the test polls until the row is gone.
        waitFor(gone(docs, "课堂练习.pdf"));

        longPressRow(docs, "第一单元");
        clickInDialog("删除");
        clickInDialog("确定");
        waitFor(gone(docs, "第一单元"));

        // Waits on "课文朗读.mp3", an item this test never touches, then checks that all three changes
        // came back from the server.
        MyDocsActivity again = myDocsFromTheDrawer("课文朗读.mp3");
        assertNotNull(findText(again, "第一课教案.docx"));
        assertNull(findText(again, "课堂练习.pdf"));
        assertNull(findText(again, "第一单元"));
    }

    /** A blank name is refused before anything is sent. */
    @Test
    public void blankNameIsRefused() throws Exception {
        MyDocsActivity docs = myDocsFromTheDrawer("课堂练习.pdf");
        longPressRow(docs, "教案.docx");
        clickInDialog("重命名");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("   ");
        clickInDialog("确定");
        // The refusal is a toast shown at once, with no request sent.
        assertEquals("名称不能为空", lastToast());
        // The original name is still listed.
        assertNotNull(findText(docs, "教案.docx"));
    }

    /** Creating a task: documents picked in select mode come back to the task screen. */
    @Test
    public void selectDocumentsForATask() throws Exception {
        // taskType 1 is passed in the intent because CreateTaskActivity is started directly here.
        CreateTaskActivity create = start(CreateTaskActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CreateTaskActivity.class).putExtra("taskType", 1));
        click(create, R.id.rlytDocs);
        MyDocsActivity docs = next(create, MyDocsActivity.class);
        waitForText(docs, "课堂练习.pdf");
        // Selects two files by their select icons, in this order.
        clickInRow(docs, "课堂练习.pdf", R.id.imgViewSelect);
        clickInRow(docs, "课文朗读.mp3", R.id.imgViewSelect);
        // The menu confirms the choice and closes the picker.
        clickMenu(docs, R.id.action_menu);
        assertTrue(docs.isFinishing());
        // The chosen names come back joined with "、" in the order they were picked.
        assertNotNull(findText(create, "课堂练习.pdf、课文朗读.mp3"));
    }

    /**
     * Long-presses by calling the list's listener directly with the row's position and id; the
     * row's parent must be an AdapterView or the cast fails.
     */
    static void longPressRow(Activity activity, String text) {
        View row = rowWithText(activity, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // Gives the dialog opened by the long press 100 ms to show.
        idle(100);
    }

    /**
     * Holds once the text is no longer found, for use with waitFor after a delete.
     */
    static Condition gone(final Activity activity, final String text) {
        return new Condition() {
            public boolean holds() {
                return findText(activity, text) == null;
            }
        };
    }
}
