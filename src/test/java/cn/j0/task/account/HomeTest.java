/*
 * Drives HomeActivity through its tile grid, reading the tiles from the RecyclerView rows and
 * reading the saved order from the session's main menu list. Every test starts from
 * AppDriver.freshStart() and signs in one role before starting the activity, because the tiles
 * depend on that role. drag() produces the long-press, move and release sequence that the grid
 * reorders on, and savedActions() checks that the new order reaches the session once the exit is
 * confirmed. The expected lists in the assertions give the seeded order for each role.
 */
package cn.j0.task.account;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.j0.task.R;
import cn.j0.task.dao.bean.HomeItem;
import cn.j0.task.session.Session;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.fragment.TaskFragment;

import static cn.j0.task.testing.AppDriver.idle;
import static cn.j0.task.testing.AppDriver.next;
import static cn.j0.task.testing.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * HomeActivity, the tile grid: the role's tiles from the session, a tile opens
 * its screen, dragging reorders them and the order is kept, Back asks before exiting. Nothing in
 * the app starts HomeActivity, so the tests start it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Each test starts from a reset app, so an order saved by the drag test does not change the
     * tiles that another test sees.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /**
     * Reads the label of each adapter position from its laid-out view; findViewByPosition returns
     * null for a position that is not on screen, so this requires every tile to be laid out.
     */
    static List<String> tiles(HomeActivity home) {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = grid.getLayoutManager().findViewByPosition(i);
            names.add(((TextView) tile.findViewById(R.id.txt_menu_item)).getText().toString());
        }
        return names;
    }

    static List<String> savedActions() {
        List<String> actions = new ArrayList<String>();
        for (HomeItem item : Session.getInstance().getMainMenuList()) {
            // Keeps the text after the last dot of each action, so "a.b.MyDoc" becomes "MyDoc"; an
            // action with no dot is kept whole, because lastIndexOf gives -1 and the substring
            // starts at 0.
            actions.add(item.getAction().substring(item.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    /**
     * Long-presses the tile at position `from` and drags it over the tile at position `to` (to the
     * right of it: a little past its centre, as a finger does, so it passes the target's edge).
     */
    static void drag(RecyclerView grid, int from, int to) {
        View source = grid.getLayoutManager().findViewByPosition(from);
        View target = grid.getLayoutManager().findViewByPosition(to);
        // The press starts at the centre of the source tile, while the end point is 90% across the
        // target, so the dragged tile passes the target's edge.
        float x = source.getLeft() + source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        float toX = target.getLeft() + target.getWidth() * 0.9f;
        float toY = target.getTop() + target.getHeight() / 2f;
        // Every event in the gesture shares this down time, which ties them together into one
        // gesture.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The wait is longer than the platform's default long-press timeout, so the grid treats
        // the press as the start of a drag.
        idle(800); // long press
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // Ten equal steps with 60 ms between them; at i = 5 the pointer is halfway between the
            // centre of the source and the end point.
            float px = x + (toX - x) * i / steps;
            float py = y + (toY - y) * i / steps;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, px, py, 0));
            idle(60);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets the grid settle after the release before the caller reads the tiles.
        idle(500);
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        AppDriver.signInTeacher();
        HomeActivity home = start(HomeActivity.class);
        // Seven teacher tiles, in the order read from the session after the teacher signs in.
        assertEquals("[布置作业, 作业列表, 我的文档, 我的微课, 课堂, 我的日程, 我的班级]", tiles(home).toString());
        AppDriver.clickRow(home, "作业列表");
        FragmentContainerActivity tasks = next(home, FragmentContainerActivity.class);
        // The task list tile opens FragmentContainerActivity hosting a TaskFragment, which
        // ProfileTest.hosted reads back.
        assertTrue(ProfileTest.hosted(tasks) instanceof TaskFragment);
    }

    @Test
    public void dragReordersTilesAndExitKeepsTheOrder() throws Exception {
        AppDriver.signInStudent();
        HomeActivity home = start(HomeActivity.class);
        assertEquals("[作业列表, 我的文档, 我的微课, 我的错题, 课堂, 我的周报, 扫一扫, 我的班级]", tiles(home).toString());
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Moving tile 0 onto position 2 puts it third and shifts the two tiles after it one place
        // left, as the next assertion shows.
        drag(grid, 0, 2);
        assertEquals("[我的文档, 我的微课, 作业列表, 我的错题, 课堂, 我的周报, 扫一扫, 我的班级]", tiles(home).toString());

        // Back asks first; confirming exits, and the order is kept in the session
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Pressing Back shows a confirmation dialog, which is read back as the latest dialog.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(home.getString(R.string.exitapp), confirm.getContentView().getText().toString());
        // Before the user confirms, the activity must still be running.
        assertFalse(home.isFinishing());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertTrue(home.isFinishing());
        // The action names in the session follow the dragged order, with MyDoc first, so the
        // reordering is saved and not just shown.
        assertEquals("[MyDoc, MyMirco, WorkList, MyWrong, Xclass, MyWeekly, Scanner, MyClass]", savedActions().toString());
    }
}
