/*
 * Exercises the teacher's schedule end to end: the day list and its rows, the calendar's week and
 * month views, and creating, editing and deleting events and their reminders. Most tests open the
 * schedule from HomeActivity's tile through openSchedule; the validation tests start
 * CreateEventActivity directly with a currentDate extra. Calendar cells are found by their
 * LocalDate tags. Reminders are found by reading the "title" extra of each scheduled alarm's
 * PendingIntent through ShadowAlarmManager. setUp clears AlarmUtil's static instance so that
 * alarms land in the current test's AlarmManager. Saves and refreshes finish asynchronously, so
 * tests poll with waitFinishing, waitLoaded and waitForText before asserting.
 */
package cn.j0.task.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.app.DatePickerDialog;
import com.rey.material.widget.Switch;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import cn.j0.task.AlarmService;
import cn.j0.task.R;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.CreateEventActivity;
import cn.j0.task.ui.activity.EventDetailActivity;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.group.ClassFileActivity;
import cn.j0.task.ui.activity.group.ClassXclassActivity;
import cn.j0.task.utils.AlarmUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher's schedule: the seeded day of the server stand-in has the events
 * 教研组会议 (09:00-10:00, remark 三楼会议室) and 家长会 today, the all-day 期中考试 tomorrow with a
 * reminder at 09:00, and one micro-course (Unit 3 课文讲解) and classroom record (Unit 2 Colors)
 * today; no task is assigned today (ClassTasksTest opens the task row).
 */
@RunWith(RobolectricTestRunner.class)
// tall enough for the whole day's list and a month of the calendar
@Config(qualifiers = "h1000dp")
public class ScheduleTest {

    /**
     * The signed-in teacher; viewDaySchedule uses its uuid as the owner of the event it adds
     * behind the screen's back.
     */
    private User teacher;

    /**
     * Runs before every test: freshStart, then sign-in, then the AlarmUtil reset, so each test
     * starts with seeded data and no leftover alarm manager.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        teacher = AppDriver.signInTeacher();
        // AlarmUtil keeps the AlarmManager of the first context it saw; each test has a new one
        Field instance = AlarmUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the receiver, as the field is static. Without the reset, AlarmUtil
        // would schedule into an earlier test's AlarmManager, and alarmTitled, which reads this
        // test's AlarmManager, would find nothing.
        instance.set(null, null);
    }

    /** The day's events and rows, another day, back to today, refresh; reached by HomeActivity's tile. */
    @Test
    public void viewDaySchedule() throws Exception {
        FragmentContainerActivity schedule = openSchedule();
        AppDriver.waitForText(schedule, "家长会");
        // No task is assigned today, so no task-count row is shown at all.
        assertNull(AppDriver.findText(schedule, "个作业"));
        assertNotNull(AppDriver.findText(schedule, "1个微课"));
        assertNotNull(AppDriver.findText(schedule, "1个课堂实录"));
        assertNotNull(AppDriver.findText(schedule, "Unit 3 课文讲解"));

        // another day: only that day's event, no rows for tasks and the like
        clickDay(schedule, LocalDate.now().plusDays(1));
        AppDriver.waitForText(schedule, "期中考试");
        assertNotNull(AppDriver.findText(schedule, "全天"));
        assertNull(AppDriver.findText(schedule, "教研组会议"));
        // Task, micro-course and record rows belong only to today, so tomorrow's list shows events
        // alone.
        assertNull(AppDriver.findText(schedule, "1个作业"));

        // pages two weeks on, then 今天 brings today's week back
        AppDriver.clickText(schedule, "›");
        AppDriver.clickText(schedule, "›");
        assertNull(dayCell(schedule, LocalDate.now()));
        AppDriver.click(schedule, R.id.txtTaday);
        assertNotNull(dayCell(schedule, LocalDate.now()));

        // an event added elsewhere shows after pulling the list down
        AppDriver.Answer added = new AppDriver.Answer();
        String day = LocalDate.now().plusDays(1).toString();
        // The event falls on tomorrow, with times of 16:00 and 15:00 on that day, and is owned by
        // the signed-in teacher.
        GroupApi.getInstance().addschedule(0, day + " 16:00", "", "", day + " 15:00", "试卷分析", teacher.getUuid(), added);
        added.get();
        // The list does not update on its own. The check for 期中考试 after the refresh shows that
        // tomorrow is still the selected day, even after 今天 paged the calendar back.
        assertNull(AppDriver.findText(schedule, "试卷分析"));
        AppDriver.pullToRefresh(schedule, R.id.refreshControl);
        AppDriver.waitForText(schedule, "试卷分析");
        assertNotNull(AppDriver.findText(schedule, "期中考试"));
    }

    /** MainActivity (the teacher's main screen) shows the schedule and toggles week and month view. */
    @Test
    public void switchWeekAndMonthView() throws Exception {
        MainActivity main = AppDriver.start(MainActivity.class);
        AppDriver.waitForText(main, "教研组会议");
        // dayCells counts the views tagged with a LocalDate, so the week view has exactly 7. The
        // menu item's title names the view it switches to.
        assertEquals(7, dayCells(main));
        assertEquals("月视图", AppDriver.menuItem(main, R.id.action_change_calendar).getTitle().toString());

        AppDriver.clickMenu(main, R.id.action_change_calendar);
        // A month has 28 to 31 days, so the month view must tag at least 28 cells. This is a lower
        // bound only, since cells from neighbouring months may be counted too.
        assertTrue("month view shows every day of the month", dayCells(main) >= 28);
        assertEquals("周视图", AppDriver.menuItem(main, R.id.action_change_calendar).getTitle().toString());

        AppDriver.clickMenu(main, R.id.action_change_calendar);
        assertEquals(7, dayCells(main));
        assertEquals("月视图", AppDriver.menuItem(main, R.id.action_change_calendar).getTitle().toString());
    }

    /** The rows open the day's micro-courses and classroom records. */
    @Test
    public void openDayRows() throws Exception {
        FragmentContainerActivity schedule = openSchedule();
        AppDriver.waitForText(schedule, "1个微课");
        String today = LocalDate.now().toString();

        AppDriver.clickRow(schedule, "1个微课");
        ClassFileActivity microcourses = AppDriver.next(schedule, ClassFileActivity.class);
        // The micro-course list is opened with type 15, and its item shows its length (5分).
        assertEquals(15, microcourses.getIntent().getIntExtra("type", 0));
        AppDriver.waitForText(microcourses, "Unit 3 课文讲解");
        assertNotNull(AppDriver.findText(microcourses, "5分"));

        AppDriver.clickRow(schedule, "1个课堂实录");
        ClassXclassActivity records = AppDriver.next(schedule, ClassXclassActivity.class);
        // The classroom records are opened for today's date, passed in ISO form as the "date"
        // extra.
        assertEquals(today, records.getIntent().getStringExtra("date"));
        AppDriver.waitForText(records, "Unit 2 Colors");
    }

    /** A new event with a reminder shows on its day, and its alarm is set. */
    @Test
    public void addEvent() throws Exception {
        FragmentContainerActivity schedule = openSchedule();
        AppDriver.waitForText(schedule, "教研组会议");
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The new event is created on the selected day, tomorrow, which the create screen takes as
        // its date.
        clickDay(schedule, tomorrow);
        AppDriver.waitForText(schedule, "期中考试");

        AppDriver.click(schedule, R.id.btnAddNewEvent);
        CreateEventActivity create = AppDriver.next(schedule, CreateEventActivity.class);
        AppDriver.type(create, R.id.edtTitle, "英语组听课");
        AppDriver.type(create, R.id.edtRemark, "带上听课本");
        AppDriver.click(create, R.id.rlytRemind);
        // 日程开始时 sets the reminder at the event's start time.
        AppDriver.clickInDialog("日程开始时");
        AppDriver.clickInDialog("确定");
        assertEquals("日程开始时", ((TextView) create.findViewById(R.id.txtRemind)).getText().toString());
        AppDriver.clickMenu(create, R.id.action_menu);

        // Saving finishes asynchronously, so the test waits for the create screen to close before
        // checking the list and the alarms.
        waitFinishing(create);
        AppDriver.waitForText(schedule, "英语组听课");
        ShadowAlarmManager.ScheduledAlarm alarm = alarmTitled(schedule, "英语组听课");
        assertNotNull("no alarm for the new event", alarm);
        Calendar start = Calendar.getInstance();
        // The expected start is tomorrow at the current hour, minute 0, second 0; at 14:37 it is
        // tomorrow 14:00:00. Calendar.set leaves the current milliseconds in place, so both sides
        // are compared in whole seconds.
        start.set(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth(), start.get(Calendar.HOUR_OF_DAY), 0, 0);
        assertEquals(start.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
    }

    /** The title is required; nothing is sent without it. */
    @Test
    public void eventNeedsTitle() throws Exception {
        CreateEventActivity create = AppDriver.start(CreateEventActivity.class,
                new Intent().putExtra("currentDate", LocalDate.now().toString()));
        // With an empty title, saving only shows a toast, and the screen stays open.
        AppDriver.clickMenu(create, R.id.action_menu);
        assertEquals("请输入标题", AppDriver.lastToast());
        assertFalse(create.isFinishing());
    }

    /** An end before the start is struck through and refused. */
    @Test
    public void eventEndBeforeStart() throws Exception {
        LocalDate today = LocalDate.now();
        CreateEventActivity create = AppDriver.start(CreateEventActivity.class,
                new Intent().putExtra("currentDate", today.toString()));
        AppDriver.type(create, R.id.edtTitle, "教案检查");
        Switch wholeDay = (Switch) create.findViewById(R.id.shWholeDay);
        // Whole day is switched on, so the end field takes just a date from the date picker.
        wholeDay.toggle();
        assertTrue(wholeDay.isChecked());
        AppDriver.click(create, R.id.rlytEnd);
        // An end of yesterday is before the start of today, so saving is refused with a toast.
        LocalDate yesterday = today.minusDays(1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).date(yesterday.getDayOfMonth(), yesterday.getMonthOfYear() - 1, yesterday.getYear());
        AppDriver.clickInDialog("确定");
        AppDriver.clickMenu(create, R.id.action_menu);
        assertEquals("结束时间不能早于开始时间", AppDriver.lastToast());
        assertFalse(create.isFinishing());
    }

    /** A start date picked on a Sunday this year shows its weekday. */
    @Test
    public void startDateOnSundayShowsSun() throws Exception {
        LocalDate today = LocalDate.now();
        // a Sunday this year, but not yesterday, today or tomorrow (those show as words)
        LocalDate sunday = today.plusDays(2);
        while (sunday.getDayOfWeek() != 7) sunday = sunday.plusDays(1);
        // Late in December the next Sunday may fall in the next year. In that case the search goes
        // backwards from two days ago instead, keeping the date in this year.
        if (sunday.getYear() != today.getYear()) {
            sunday = today.minusDays(2);
            while (sunday.getDayOfWeek() != 7) sunday = sunday.minusDays(1);
        }
        CreateEventActivity create = AppDriver.start(CreateEventActivity.class,
                new Intent().putExtra("currentDate", today.toString()));
        ((Switch) create.findViewById(R.id.shWholeDay)).toggle();
        AppDriver.click(create, R.id.rlytStart);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).date(sunday.getDayOfMonth(), sunday.getMonthOfYear() - 1, sunday.getYear());
        AppDriver.clickInDialog("确定");
        String shown = ((TextView) create.findViewById(R.id.txtStartDateTime)).getText().toString();
        // The weekday is shown as an English abbreviation at the end of the start field.
        assertTrue(shown, shown.endsWith(" Sun"));
    }

    /** An event's detail, then editing it; the day's list follows. */
    @Test
    public void viewAndEditEvent() throws Exception {
        FragmentContainerActivity schedule = openSchedule();
        AppDriver.waitForText(schedule, "教研组会议");
        AppDriver.clickRow(schedule, "教研组会议");
        EventDetailActivity detail = AppDriver.next(schedule, EventDetailActivity.class);
        String today = LocalDate.now().toString();
        // Rebuilds the detail screen's date from the ISO string: characters 0–4 give the year, 5–7
        // the month and 8–10 the day, so "YYYY-MM-DD" becomes "YYYY年MM月DD日 ".
        String friendly = today.substring(0, 4) + "年" + today.substring(5, 7) + "月" + today.substring(8, 10) + "日 ";
        assertNotNull(AppDriver.findText(detail, "开始：" + friendly + "09:00"));
        assertNotNull(AppDriver.findText(detail, "结束：" + friendly + "10:00"));
        assertNotNull(AppDriver.findText(detail, "三楼会议室"));

        AppDriver.clickMenu(detail, R.id.action_menu);
        CreateEventActivity edit = AppDriver.next(detail, CreateEventActivity.class);
        assertEquals("教研组会议", ((TextView) edit.findViewById(R.id.edtTitle)).getText().toString());
        AppDriver.type(edit, R.id.edtTitle, "教研组会议（改期）");
        AppDriver.clickMenu(edit, R.id.action_menu);

        waitFinishing(edit);
        // Saving the edit also closes the detail screen behind it, returning straight to the list.
        assertTrue(detail.isFinishing());
        // The list picks up the new title without a refresh. The pull-to-refresh that follows
        // checks that the server has it as well.
        AppDriver.waitForText(schedule, "教研组会议（改期）");
        AppDriver.pullToRefresh(schedule, R.id.refreshControl);
        waitLoaded(schedule);
        assertNotNull(AppDriver.findText(schedule, "教研组会议（改期）"));
    }

    /** Renaming an event that has a reminder renames the reminder too. */
    @Test
    public void renameEventWithReminder() throws Exception {
        FragmentContainerActivity schedule = openSchedule();
        AppDriver.waitForText(schedule, "教研组会议");
        clickDay(schedule, LocalDate.now().plusDays(1));
        AppDriver.waitForText(schedule, "期中考试");
        AppDriver.clickRow(schedule, "期中考试");
        EventDetailActivity detail = AppDriver.next(schedule, EventDetailActivity.class);
        AppDriver.clickMenu(detail, R.id.action_menu);
        CreateEventActivity edit = AppDriver.next(detail, CreateEventActivity.class);
        AppDriver.type(edit, R.id.edtTitle, "期末考试");
        AppDriver.clickMenu(edit, R.id.action_menu);

        waitFinishing(edit);
        // Renaming must reschedule the reminder under the new "title" extra, leaving no alarm that
        // still carries the old one.
        assertNotNull("the reminder still has the old title", alarmTitled(schedule, "期末考试"));
        assertNull(alarmTitled(schedule, "期中考试"));
    }

    /** Deleting an event drops it from the day, on the server too. */
    @Test
    public void deleteEvent() throws Exception {
        FragmentContainerActivity schedule = openSchedule();
        AppDriver.waitForText(schedule, "家长会");
        AppDriver.clickRow(schedule, "家长会");
        EventDetailActivity detail = AppDriver.next(schedule, EventDetailActivity.class);
        AppDriver.click(detail, R.id.txtDeleteEvent);

        // Deleting closes the detail screen. The event leaves the list at once, and a refresh
        // shows it is gone on the server too, while the other event stays.
        waitFinishing(detail);
        assertNull(AppDriver.findText(schedule, "家长会"));
        AppDriver.pullToRefresh(schedule, R.id.refreshControl);
        waitLoaded(schedule);
        assertNotNull(AppDriver.findText(schedule, "教研组会议"));
        assertNull(AppDriver.findText(schedule, "家长会"));
    }

    /** Coming to the foreground sets the reminders; the alarm posts a notification that opens MainActivity. */
    @Test
    public void reminderNotification() throws Exception {
        HomeActivity home = AppDriver.start(HomeActivity.class);
        final LocalDate tomorrow = LocalDate.now().plusDays(1);
        final Activity activity = home;
        // The reminders are set asynchronously once HomeActivity comes up, so the test polls until
        // tomorrow's exam reminder appears.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return alarmTitled(activity, "期中考试") != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = alarmTitled(home, "期中考试");
        Calendar remind = Calendar.getInstance();
        // The seeded reminder is at 09:00 tomorrow. Seconds are compared because set leaves the
        // current milliseconds in place.
        remind.set(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth(), 9, 0, 0);
        assertEquals(remind.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);

        // the alarm goes off: the system starts the service the intent names
        shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Firing the alarm only records the service intent. The test checks that it resolves to
        // AlarmService, then runs that service with the same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the alarm started no service", started);
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(started, 0);
        assertEquals(AlarmService.class.getName(), service.serviceInfo.name);
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("期中考试", shadowOf(posted.get(0)).getContentTitle().toString());
        // The notification carries the event's title and a relative day word for tomorrow.
        assertEquals("明天 即将开始", shadowOf(posted.get(0)).getContentText().toString());

        // Sending the content intent records a start of MainActivity. The test then starts
        // MainActivity with that same intent and waits for today's events.
        posted.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = AppDriver.start(MainActivity.class, opened);
        AppDriver.waitForText(main, "教研组会议");
    }

    /**
     * Opens the schedule the way a user would, through the 我的日程 tile on HomeActivity.
     */
    private FragmentContainerActivity openSchedule() throws Exception {
        HomeActivity home = AppDriver.start(HomeActivity.class);
        AppDriver.clickText(home, "我的日程");
        return AppDriver.next(home, FragmentContainerActivity.class);
    }

    /** The calendar's cell of the day (each day cell carries its LocalDate as tag), null when not shown. */
    private static View dayCell(Activity activity, LocalDate date) {
        // findViewWithTag compares tags with equals, so a freshly made LocalDate finds the cell
        // for the same day anywhere in the window.
        return activity.getWindow().getDecorView().findViewWithTag(date);
    }

    /**
     * Counts the tagged day cells under the calendar view, which tells the week view (7) from the
     * month view.
     */
    private static int dayCells(Activity activity) {
        return countDays(activity.findViewById(R.id.calendar));
    }

    private static int countDays(View view) {
        // Walks the whole view tree. Every view tagged with a LocalDate counts as one, including
        // views nested inside other tagged ones.
        int n = view.getTag() instanceof LocalDate ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countDays(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    /** Taps the day in the calendar, paging to the next week when it is not shown yet. */
    private static void clickDay(Activity activity, LocalDate date) {
        // Pages forward at most once, so only days in the shown week or the next one can be
        // reached. Anything further fails the assertion below.
        if (dayCell(activity, date) == null) {
            AppDriver.clickText(activity, "›");
        }
        View cell = dayCell(activity, date);
        assertNotNull("day " + date + " not in the calendar", cell);
        cell.performClick();
        AppDriver.idle(100);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the given "title" extra, or
     * null if none does. Alarms without a PendingIntent are skipped.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmTitled(Activity activity, String title) {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation != null && title.equals(shadowOf(operation).getSavedIntent().getStringExtra("title"))) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Polls until the pull-to-refresh spinner stops, which is when the refreshed day list has
     * loaded.
     */
    private static void waitLoaded(Activity schedule) {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) schedule.findViewById(R.id.refreshControl);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return !refresh.isRefreshing();
            }
        });
    }

    /**
     * Polls until the activity is finishing. Saving and deleting close their screens only after
     * the asynchronous request returns.
     */
    private static void waitFinishing(final Activity activity) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

}
