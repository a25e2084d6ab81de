/*
 * Drives MainActivity the way a user reaches it from a reminder: AlarmService is started with an
 * alarm intent, the notification it posts is read back, and the intent saved in that
 * notification's content intent launches the activity. The static helpers drawer, opens,
 * drawerShows and shown work on the activity's NavigationView menu and on the fragment in
 * R.id.container, and SettingsTest reuses fromReminder and drawer. Each test signs in one role
 * before launching, because the starting fragment, the visible drawer items and the points header
 * all follow the user held in Session.
 */
package cn.j0.task.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.j0.task.AlarmService;
import cn.j0.task.R;
import cn.j0.task.session.Session;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.LoginActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.MyDocsActivity;
import cn.j0.task.ui.activity.PointHistoryActivity;
import cn.j0.task.ui.activity.ScoreRulesActivity;
import cn.j0.task.ui.fragment.AdminTaskFragment;
import cn.j0.task.ui.fragment.ChangelogFragment;
import cn.j0.task.ui.fragment.ClassContainerFragment;
import cn.j0.task.ui.fragment.MyWrongBookFragment;
import cn.j0.task.ui.fragment.SettingFragment;
import cn.j0.task.ui.fragment.TaskFragment;
import cn.j0.task.ui.fragment.UtilFragment;
import cn.j0.task.ui.fragment.WeeklyFragment;
import cn.j0.task.ui.fragment.XClassFragment;

import static cn.j0.task.testing.AppDriver.click;
import static cn.j0.task.testing.AppDriver.idle;
import static cn.j0.task.testing.AppDriver.lastToast;
import static cn.j0.task.testing.AppDriver.next;
import static cn.j0.task.testing.AppDriver.start;
import static cn.j0.task.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity, the drawer hub, opened from the reminder notification:
 * each role's drawer items, the teacher's points, history, score rules and daily sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    /**
     * Runs before every test, so each one begins from AppDriver.freshStart and only then signs in
     * the role it needs.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /** A reminder fires (AlarmService posts its notification); tapping it opens MainActivity. */
    public static MainActivity fromReminder() throws Exception {
        // The application context is used to look up the NotificationManager, whose Robolectric
        // shadow records what the service posts.
        Context context = RuntimeEnvironment.getApplication();
        // The action and the title and message extras form the intent AlarmService receives in
        // place of a scheduled alarm.
        Intent alarm = new Intent("cn.j0.task.alarm.action").putExtra("title", "期中考试").putExtra("message", "明天 09:00");
        // create() and then startCommand(0, 1) run the service's lifecycle on the test thread,
        // with flags 0 and start id 1.
        Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under id 1, so AlarmService must post under that id; any other
        // id leaves this null and the assertion fails.
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull("the reminder posts a notification", notification);
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent, which is
        // the one a tap would deliver.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Launching with that intent instead of a bare one also runs whatever extras or flags the
        // reminder attaches.
        return start(MainActivity.class, open);
    }

    /** Taps the drawer item (the NavigationView's own menu action). */
    public static void drawer(MainActivity main, int itemId) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigationView);
        // The visibility check comes first, so a role that hides the item fails here instead of
        // passing by triggering the item in code; an id missing from the menu makes findItem
        // return null and throws.
        assertTrue("drawer item " + itemId + " is hidden", navigation.getMenu().findItem(itemId).isVisible());
        // performIdentifierAction goes through the same menu callback a tap uses, with flags 0.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // The pause lets the selection's effects run before the caller inspects the screen or the
        // started activities.
        idle(300);
    }

    /** Taps the drawer item and checks the screen it puts in MainActivity's content area. */
    private static void opens(MainActivity main, int itemId, Class<? extends Fragment> screen) {
        drawer(main, itemId);
        // isInstance also accepts subclasses of the expected screen; the message names the class
        // that was expected.
        assertTrue(screen.getSimpleName() + " shown", screen.isInstance(shown(main)));
    }

    /**
     * Unlike drawer it does not assert, so tests can use it to check that an item is hidden.
     */
    static boolean drawerShows(MainActivity main, int itemId) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigationView);
        return navigation.getMenu().findItem(itemId).isVisible();
    }

    /** The one fragment shown in MainActivity's content area (R.id.container). */
    static Fragment shown(MainActivity main) {
        // Stays null when no visible fragment sits in the container, which makes the callers'
        // instanceof checks fail.
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The null check is needed because the fragment manager's list can hold null entries,
            // and only visible fragments in R.id.container count.
            if (fragment != null && fragment.getId() == R.id.container && fragment.isVisible()) {
                // A second match fails the test, which enforces that switching screens hides or
                // replaces the previous fragment.
                assertNull("two fragments shown", visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void teacherDrawerOpensEachScreen() throws Exception {
        AppDriver.signInTeacher();
        MainActivity main = fromReminder();
        // A teacher starts on AdminTaskFragment, and the student-only wrong-book and weekly items
        // are hidden.
        assertTrue(shown(main) instanceof AdminTaskFragment);
        assertFalse(drawerShows(main, R.id.action_wrong_book));
        assertFalse(drawerShows(main, R.id.action_weekly));

        opens(main, R.id.action_group, ClassContainerFragment.class);
        opens(main, R.id.action_xclass, XClassFragment.class);
        // Docs and miccourses start MyDocsActivity instead of swapping the content fragment, so
        // the started intent is checked instead of shown().
        drawer(main, R.id.action_docs);
        Intent docs = shadowOf(main).getNextStartedActivity();
        assertEquals(MyDocsActivity.class.getName(), docs.getComponent().getClassName());
        // dataMode is 1 for docs; the default of 0 means a missing extra fails this check.
        assertEquals(1, docs.getIntExtra("dataMode", 0));
        drawer(main, R.id.action_miccourses);
        // getNextStartedActivity removes intents as it returns them, so this reads the miccourses
        // intent rather than the docs one already taken; dataMode is 2 here.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("dataMode", 0));
        opens(main, R.id.action_util, UtilFragment.class);
        opens(main, R.id.action_setting, SettingFragment.class);
        opens(main, R.id.action_changelog, ChangelogFragment.class);
        // Returning to the assignment item after the other screens checks that the task screen
        // comes back, not only that it shows at launch.
        opens(main, R.id.action_assignment, AdminTaskFragment.class);

        drawer(main, R.id.action_exit_login);
        next(main, LoginActivity.class);
        // Logging out starts LoginActivity, finishes MainActivity and clears the current user.
        assertTrue(main.isFinishing());
        assertNull(Session.getInstance().getCurrentUser());
    }

    @Test
    public void studentDrawerOpensEachScreen() throws Exception {
        AppDriver.signInStudent();
        MainActivity main = fromReminder();
        assertTrue("a student starts on the task list", shown(main) instanceof TaskFragment);
        assertFalse(drawerShows(main, R.id.action_xclass));
        assertFalse(drawerShows(main, R.id.action_docs));
        assertFalse(drawerShows(main, R.id.action_miccourses));
        // The points header is hidden for a student.
        assertFalse(((TextView) main.findViewById(R.id.txtPoints)).isShown());

        opens(main, R.id.action_group, ClassContainerFragment.class);
        opens(main, R.id.action_wrong_book, MyWrongBookFragment.class);
        opens(main, R.id.action_weekly, WeeklyFragment.class);
        opens(main, R.id.action_util, UtilFragment.class);
        opens(main, R.id.action_setting, SettingFragment.class);
        opens(main, R.id.action_changelog, ChangelogFragment.class);
        // For a student the assignment item returns TaskFragment, not the teacher's
        // AdminTaskFragment.
        opens(main, R.id.action_assignment, TaskFragment.class);

        drawer(main, R.id.action_exit_login);
        next(main, LoginActivity.class);
        assertNull(Session.getInstance().getCurrentUser());
    }

    @Test
    public void pointsBalanceHistoryPagesAndScoreRules() throws Exception {
        AppDriver.signInTeacher();
        // main is final so the anonymous Condition classes below can read it.
        final MainActivity main = fromReminder();
        // the first start opens the drawer and asks for the balance
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                // The header must read exactly 119, the balance the server reports for the
                // signed-in teacher.
                return "119".equals(((TextView) main.findViewById(R.id.txtPoints)).getText().toString());
            }
        });
        click(main, R.id.llytPoints);
        PointHistoryActivity history = next(main, PointHistoryActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.listView);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                // Twenty rows is the full first page of the history.
                return list.getCount() == 20;
            }
        });
        assertNotNull(AppDriver.findText(history, "每日签到"));
        // scrolling to the end of a full page asks for the next one
        list.setSelection(19);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return list.getCount() == 21 && list.getFooterViewsCount() == 0;
            }
        });

        AppDriver.clickMenu(history, R.id.action_menu);
        ScoreRulesActivity rules = next(history, ScoreRulesActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) rules.findViewById(R.id.webView);
        // The score-rules screen loads this exact address into its WebView.
        assertEquals("http://scores.example/api2/task/scorerules.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void teacherSignsInOnceADay() throws Exception {
        AppDriver.signInTeacher();
        final MainActivity main = fromReminder();
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                // The sign-in item is looked up on every poll because it can be null until the
                // options menu has been created.
                return AppDriver.menuItem(main, R.id.action_signin) != null && AppDriver.menuItem(main, R.id.action_signin).isVisible();
            }
        });
        AppDriver.clickMenu(main, R.id.action_signin);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return lastToast() != null && lastToast().startsWith("签到成功");
            }
        });
        // String.format fills the resource's placeholder with 5, the points the sign-in earns
        // here, and the whole toast must match it.
        assertEquals(String.format(main.getString(R.string.clockin_success_hiht_text), 5), lastToast());
        // The pause lets the menu refresh before the item's visibility is checked.
        idle(200);
        assertFalse(AppDriver.menuItem(main, R.id.action_signin).isVisible());

        // the sign-in is in the history, and a new start knows it is done for today
        click(main, R.id.llytPoints);
        PointHistoryActivity history = next(main, PointHistoryActivity.class);
        AppDriver.waitForText(history, "每日签到");
        final ListView list = (ListView) history.findViewById(R.id.listView);
        // Row 0 is expected to be the newest entry, the sign-in just made, labeled with the today
        // string and +5.
        View first = list.getChildAt(0);
        assertEquals("每日签到", ((TextView) first.findViewById(R.id.txtMemo)).getText().toString());
        assertEquals(history.getString(R.string.today), ((TextView) first.findViewById(R.id.txtCreateDatetime)).getText().toString());
        assertEquals("+5", ((TextView) first.findViewById(R.id.txtValue)).getText().toString());
        // A new MainActivity has none of the first instance's state, so a hidden sign-in item
        // means the app learned from the server that today's sign-in is done.
        final MainActivity again = start(MainActivity.class);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return !AppDriver.menuItem(again, R.id.action_signin).isVisible();
            }
        });
    }
}
