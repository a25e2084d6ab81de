/*
 * Drives the reading-notes screens on Robolectric against seeded server data. Each test starts
 * from a fresh app with the student signed in and acts through AppDriver helpers. It then confirms
 * the change through a newly started screen that loads again from the server. The My notes list is
 * reached through a page of the main activity's view pager, and confirmation dialogs are answered
 * through the latest MaterialDialog.
 */
package cn.j0.task.messages;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.j0.task.R;
import cn.j0.task.ui.activity.ireader.BookDetailActivity;
import cn.j0.task.ui.activity.ireader.IReaderMainActivity;
import cn.j0.task.ui.activity.ireader.WriteNoteActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading notes: My notes with share and delete, writing a new note from a
 * book's detail and editing one from My notes. Seed: the student's notes on 小王子 (玫瑰花) and
 * 夏洛的网 (蛛网).
 */
@RunWith(RobolectricTestRunner.class)
public class IReaderNoteTest {

    /**
     * Opening words of the two seeded notes; the share and edit checks use them as prefixes
     * (startsWith), so each is only the start of its note.
     */
    private static final String ROSE = "你在你的玫瑰花身上耗费的时间";
    private static final String WEB = "夏洛用蛛网上的字救了威尔伯";

    /**
     * Runs before every test; a test that needs another user signs in again on top of this.
     */
    @Before
    public void setUp() throws Exception {
        freshStart();
        signInStudent();
    }

    @Test
    public void myNotesAreListedSharedAndDeleted() throws Exception {
        IReaderMainActivity main = start(IReaderMainActivity.class);
        click(main, R.id.llytMyNote);
        waitForText(main, ROSE);
        waitForText(main, WEB);
        // The count is read only after both seeded notes are on screen, so the list has loaded;
        // two rows means one per seeded note.
        assertEquals(2, notes(main).getAdapter().getCount());

        clickInRow(main, WEB, R.id.llytShare);
        // Sharing goes through a chooser: the text is in the send intent wrapped in its
        // EXTRA_INTENT, and it begins with the note's content.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(WEB));

        // cancelling the question keeps the note
        clickInRow(main, WEB, R.id.btnDelete);
        dialogButton(DialogAction.NEGATIVE);
        idle(300);
        assertEquals(2, notes(main).getAdapter().getCount());

        clickInRow(main, WEB, R.id.btnDelete);
        dialogButton(DialogAction.POSITIVE);
        // The delete finishes asynchronously, so the test polls until the list drops to one row.
        waitFor(new Condition() {
            public boolean holds() {
                return notes(main).getAdapter().getCount() == 1;
            }
        });
        assertNull(findText(main, WEB));

        // deleted on the server: a new My notes lists only the other one
        IReaderMainActivity again = start(IReaderMainActivity.class);
        click(again, R.id.llytMyNote);
        waitForText(again, ROSE);
        assertEquals(1, notes(again).getAdapter().getCount());
    }

    @Test
    public void aNewNoteWrittenFromTheBookDetailShowsThere() throws Exception {
        // The bookId extra picks the book; waiting for the seeded 蛛网 note shows that the detail
        // has loaded.
        BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("bookId", 2));
        waitForText(detail, WEB);
        click(detail, R.id.llytWriteNote);
        WriteNoteActivity write = next(detail, WriteNoteActivity.class);

        // an empty note is refused
        clickMenu(write, R.id.action_menu);
        // The refusal is immediate: the toast is read without waiting, and the editor stays open.
        assertEquals("请输入笔记内容", lastToast());
        assertFalse(write.isFinishing());

        type(write, R.id.edtNoteContent, "小猪威尔伯也学会了照顾别人。");
        clickMenu(write, R.id.action_menu);
        // The success toast is checked only once the editor finishes, and the detail that started
        // it must show the note without being reopened.
        waitFor(new Condition() {
            public boolean holds() {
                return write.isFinishing();
            }
        });
        assertEquals("保存成功", lastToast());
        waitForText(detail, "小猪威尔伯也学会了照顾别人。");

        // kept on the server: the note is in My notes
        IReaderMainActivity main = start(IReaderMainActivity.class);
        click(main, R.id.llytMyNote);
        waitForText(main, "小猪威尔伯也学会了照顾别人。");
    }

    @Test
    public void editingANoteFromMyNotesUpdatesTheList() throws Exception {
        IReaderMainActivity main = start(IReaderMainActivity.class);
        click(main, R.id.llytMyNote);
        waitForText(main, ROSE);
        clickInRow(main, ROSE, R.id.rlytItemView);
        WriteNoteActivity write = next(main, WriteNoteActivity.class);
        EditText content = (EditText) write.findViewById(R.id.edtNoteContent);
        assertTrue(content.getText().toString().startsWith(ROSE));

        type(write, R.id.edtNoteContent, "驯服就是建立联系。");
        clickMenu(write, R.id.action_menu);
        // The old text is gone and the count stays two, so the edit replaced the note rather than
        // adding one.
        waitForText(main, "驯服就是建立联系。");
        assertNull(findText(main, ROSE));
        assertEquals(2, notes(main).getAdapter().getCount());

        // the book's detail reads the edited note from the server
        BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("bookId", 1));
        waitForText(detail, "驯服就是建立联系。");
    }

    @Test
    public void editingTheFirstNoteWhileMyNotesIsStillEmpty() throws Exception {
        // Replaces the student from setUp, so the rest runs as a user with no notes.
        signInTeacher(); // the teacher has no notes
        IReaderMainActivity main = start(IReaderMainActivity.class);
        click(main, R.id.llytMyNote);
        idle(500); // the empty list has come: no rows
        // An empty result leaves the list with no adapter at all, so the check is for null rather
        // than zero.
        assertNull(notes(main).getAdapter());

        // 小王子 has a comment, so its detail offers 写笔记 to a reader without notes
        BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("bookId", 1));
        waitForText(detail, "适合亲子共读");
        click(detail, R.id.llytWriteNote);
        WriteNoteActivity write = next(detail, WriteNoteActivity.class);
        type(write, R.id.edtNoteContent, "狐狸说：驯服就是建立联系。");
        clickMenu(write, R.id.action_menu);
        waitForText(detail, "狐狸说：驯服就是建立联系。");

        // editing it there tells the still empty My notes, which must not crash
        clickInRow(detail, "狐狸说：驯服就是建立联系。", R.id.llytEdtNote);
        WriteNoteActivity edit = next(detail, WriteNoteActivity.class);
        type(edit, R.id.edtNoteContent, "重要的东西用眼睛是看不见的。");
        clickMenu(edit, R.id.action_menu);
        waitFor(new Condition() {
            public boolean holds() {
                return edit.isFinishing();
            }
        });
        assertEquals("保存成功", lastToast());
        waitForText(detail, "重要的东西用眼睛是看不见的。");
        // The main activity holding the empty My notes must still be running after the edit.
        assertFalse(main.isFinishing());
    }

    /**
     * Finds the page at position 2 by the tag FragmentPagerAdapter gives its fragments, then its
     * list; this throws if that page's fragment or view does not exist yet.
     */
    private static ListView notes(IReaderMainActivity main) {
        return (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":2").getView().findViewById(R.id.listView);
    }

    /**
     * The 100 ms idle lets the click's handling run before the caller checks the outcome.
     */
    private static void dialogButton(DialogAction which) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.getActionButton(which).performClick();
        idle(100);
    }
}
