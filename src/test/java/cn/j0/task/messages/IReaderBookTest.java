/*
 * Covers collecting books into My books and a book's detail page with its notes and comments,
 * against a seeded server with the student signed in. shelf finds the My books fragment by the tag
 * FragmentPagerAdapter gives its page, and waitForShelf counts the books on it. The first test
 * watches that same shelf while collect buttons are pressed on a book list opened on top of it.
 * The second test sends a comment from one detail page and finds it again on a detail page opened
 * by id. The last test opens an unknown book and checks the server's message.
 */
package cn.j0.task.messages;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.ui.activity.ireader.BookDetailActivity;
import cn.j0.task.ui.activity.ireader.BookListActivity;
import cn.j0.task.ui.activity.ireader.IReaderMainActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collecting books into My books, and a book's detail with its notes and comments. Seed: the student has collected 小王子 and wrote a note on it; 小王子 has one comment.
 */
@RunWith(RobolectricTestRunner.class)
public class IReaderBookTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
        // Every test here needs the student signed in, so setUp signs in after freshStart.
        signInStudent();
    }

    @Test
    public void collectingAndUncollectingFollowsIntoMyBooks() throws Exception {
        IReaderMainActivity main = start(IReaderMainActivity.class);
        // My books is opened first so that its fragment and its shelf view exist before the list
        // screens change them.
        click(main, R.id.llytMyBooks);
        final LinearLayout shelf = shelf(main);
        // The seed has one collected book on the shelf.
        waitForShelf(shelf, 1);

        click(main, R.id.llytBookList);
        click(main, R.id.llytMore);
        BookListActivity hot = next(main, BookListActivity.class);
        waitForText(hot, "夏洛的网");
        assertEquals("收藏", collectText(hot, "夏洛的网"));
        assertEquals("已收藏", collectText(hot, "小王子"));

        // Collecting from the list must add a book to the shelf of the main screen still open
        // beneath it, without reopening that screen.
        clickInRow(hot, "夏洛的网", R.id.llytAddCollect);
        waitForShelf(shelf, 2);
        assertEquals("已收藏", collectText(hot, "夏洛的网"));

        clickInRow(hot, "小王子", R.id.llytAddCollect);
        // Uncollecting 小王子 takes the count back down to one.
        waitForShelf(shelf, 1);
        assertEquals("收藏", collectText(hot, "小王子"));

        // the server keeps the change: a new My books holds 夏洛的网 (book 2) only
        IReaderMainActivity again = start(IReaderMainActivity.class);
        click(again, R.id.llytMyBooks);
        LinearLayout newShelf = shelf(again);
        waitForShelf(newShelf, 1);
        ((ViewGroup) newShelf.getChildAt(0)).getChildAt(0).findViewById(R.id.rlytItemView).performClick();
        Intent detail = shadowOf(again).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("bookId", 0));
    }

    @Test
    public void bookDetailShowsNotesAndCommentsAndTakesANewComment() throws Exception {
        IReaderMainActivity main = start(IReaderMainActivity.class);
        waitForText(main, "小王子");
        // a hot book on the home page hands the whole book ("book")
        clickRow(main, "小王子");
        BookDetailActivity detail = next(main, BookDetailActivity.class);
        assertEquals("小王子", title(detail));
        // The author and then the student's note show once the detail page has loaded from the
        // server.
        waitForText(detail, "圣埃克苏佩里");
        waitForText(detail, "你在你的玫瑰花身上耗费的时间");
        // The comment sits near the end of the list, so the list is scrolled there first to get
        // its row laid out.
        scrollToEnd(detail);
        waitForText(detail, "适合亲子共读");

        final EditText comment = (EditText) detail.findViewById(R.id.edtNewComment);
        comment.setText("狐狸的话让我想了很久。");
        // The comment is sent through the field's SEND editor action, as the keyboard's send key
        // would do it.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // sent: the field is cleared and the new comment is the first one shown
        waitFor(new Condition() {
            public boolean holds() {
                return comment.getText().length() == 0;
            }
        });
        waitForText(detail, "狐狸的话让我想了很久。");

        // a book list hands only the id ("bookId"); the new comment came from the server
        click(main, R.id.llytMore);
        BookListActivity hot = next(main, BookListActivity.class);
        waitForText(hot, "小王子");
        // Opening from the cover hands only the id, so this page loads everything from the server,
        // and finding the new comment here shows the server stored it.
        clickInRow(hot, "小王子", R.id.imgViewCover);
        BookDetailActivity byId = next(hot, BookDetailActivity.class);
        waitForText(byId, "你在你的玫瑰花身上耗费的时间");
        scrollToEnd(byId);
        waitForText(byId, "狐狸的话让我想了很久。");
        assertEquals("小王子", title(byId));
    }

    @Test
    public void anUnknownBookShowsTheServersMessage() throws Exception {
        // 999 is not a seeded book, so the toast must carry the server's error message.
        Intent intent = new Intent().putExtra("bookId", 999);
        start(BookDetailActivity.class, intent);
        waitFor(new Condition() {
            public boolean holds() {
                return "图书不存在(404)".equals(lastToast());
            }
        });
    }

    private static LinearLayout shelf(IReaderMainActivity main) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; position 1
        // is My books.
        return (LinearLayout) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").getView().findViewById(R.id.llytBookShelf);
    }

    /** books on the shelf: its rows alternate with the shelf-bottom strips */
    private static void waitForShelf(final LinearLayout shelf, final int books) {
        waitFor(new Condition() {
            public boolean holds() {
                int count = 0;
                // Even children are rows of books and odd children are the strips between them, so
                // stepping by two counts only books: one row of two books plus its strip gives 2.
                for (int i = 0; i < shelf.getChildCount(); i += 2) {
                    count += ((ViewGroup) shelf.getChildAt(i)).getChildCount();
                }
                return count == books;
            }
        });
    }

    private static void scrollToEnd(BookDetailActivity detail) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // Scrolls to the last item so it is laid out and its text can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(200);
    }

    private static String collectText(BookListActivity activity, String book) {
        // The collect label of the row that shows the book reads 收藏 or 已收藏.
        return ((TextView) rowWithText(activity, book).findViewById(R.id.txtCollect)).getText().toString();
    }

    private static String title(android.app.Activity activity) {
        // String.valueOf turns the toolbar's CharSequence title into a String that assertEquals
        // can compare.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
