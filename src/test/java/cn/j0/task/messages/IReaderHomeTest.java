/*
 * Covers the e-reader's home page, its book lists and its search, with the student signed in and
 * IReaderMainActivity started directly. The home page is a ListView whose header holds the banners
 * and hot books, with the book lists as rows below it. Tests scroll that list so that the rows
 * they need are laid out, then follow each entry to the screen it starts. Search is checked for an
 * empty field, an author that finds books, and a word that finds lists.
 */
package cn.j0.task.messages;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.ui.activity.ireader.BookListActivity;
import cn.j0.task.ui.activity.ireader.BooklistListActivity;
import cn.j0.task.ui.activity.ireader.IReaderMainActivity;
import cn.j0.task.ui.activity.ireader.SearchResultActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-reader's home and book lists. IReaderMainActivity's drawer entry is hidden
 * by the app, so the screen is started directly. Seed: two banners, the lists 三年级课外必读 (小王子,
 * 夏洛的网, 草房子) and 中国古典名著 (西游记); 小王子, 夏洛的网 and 草房子 are hot.
 */
@RunWith(RobolectricTestRunner.class)
public class IReaderHomeTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
        signInStudent();
    }

    @Test
    public void homeShowsBannersListsAndHotBooksAndOpensEachList() throws Exception {
        IReaderMainActivity main = start(IReaderMainActivity.class);
        // A hot book showing means the header has loaded from the server.
        waitForText(main, "夏洛的网");
        // the lists are the rows under the header (banners and hot books)
        ListView home = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.listView);
        // Position 0 is the header, so selecting 1 scrolls the list rows into view so that they
        // can be found by text.
        home.setSelection(1);
        waitForText(main, "三年级课外必读");
        waitForText(main, "中国古典名著");
        // Each banner gets one pager page and one dot, so both must count two.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.imgViewScroll)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.llytDot)).getChildCount());

        clickRow(main, "三年级课外必读");
        BookListActivity list = next(main, BookListActivity.class);
        assertEquals("三年级课外必读", title(list));
        waitForText(list, "小王子");
        waitForText(list, "草房子");

        // Scrolling back brings the header, with its "all" and "more" entries, into view before
        // they are clicked.
        home.setSelection(0);
        idle(200);
        click(main, R.id.llytAll);
        BooklistListActivity all = next(main, BooklistListActivity.class);
        // Waiting for the list row's owner-and-count text makes sure the lists have loaded before
        // one is opened.
        waitForText(all, "王老师(3本书)");
        clickInRow(all, "中国古典名著", R.id.rlytItemView);
        BookListActivity classics = next(all, BookListActivity.class);
        waitForText(classics, "西游记");
        // A list opened from the list of lists shows only its own books.
        assertNull(findText(classics, "小王子"));

        click(main, R.id.llytMore);
        BookListActivity hot = next(main, BookListActivity.class);
        // The "more" entry opens the hot books under the 热门图书 title; books outside that set must
        // not appear.
        assertEquals("热门图书", title(hot));
        waitForText(hot, "草房子");
        waitForText(hot, "夏洛的网");
        assertNull(findText(hot, "西游记"));
    }

    @Test
    public void searchFindsBooksByAuthorAndListsByName() throws Exception {
        IReaderMainActivity main = start(IReaderMainActivity.class);
        clickMenu(main, R.id.action_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fmytSearch).getVisibility());
        EditText search = (EditText) main.findViewById(R.id.edtSearchBook);

        // nothing typed: nothing is searched
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.edtSearchBook, "怀特");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search hides the search panel, which is the sign to take the started screen.
        waitFor(new Condition() {
            public boolean holds() {
                return main.findViewById(R.id.fmytSearch).getVisibility() != View.VISIBLE;
            }
        });
        SearchResultActivity result = next(main, SearchResultActivity.class);
        waitForText(result, "夏洛的网");
        // An author search returns only that author's books.
        assertNull(findText(result, "小王子"));

        // The panel hid after the last search, so it is opened again before the next one.
        clickMenu(main, R.id.action_search);
        type(main, R.id.edtSearchBook, "名著");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(500);
        // 名著 matches a list's name, so the result shows lists, and a list row opens its
        // BookListActivity.
        SearchResultActivity lists = next(main, SearchResultActivity.class);
        waitForText(lists, "中国古典名著");
        clickInRow(lists, "中国古典名著", R.id.rlytItemView);
        waitForText(next(lists, BookListActivity.class), "西游记");
    }

    private static String title(android.app.Activity activity) {
        // Reads the toolbar title as a String, so it can be compared with assertEquals.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
