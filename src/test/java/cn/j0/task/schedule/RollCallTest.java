/*
 * Drives the roll-call and evaluation screens under Robolectric through AppDriver, against seeded
 * class data. Before each test the app is reset and a teacher is signed in. Each test then either
 * opens ClassDetailActivity through openClass and taps a row, or starts the activity directly with
 * the extras it reads. It then waits for rendered text before checking views, charts, recorded
 * intents or result intents. The roll tests move between rolls with the previous and next arrows
 * and the date menu. The attendance and evaluation tests check summary lines that are sums of the
 * seeded values.
 */
package cn.j0.task.schedule;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rey.material.app.DatePickerDialog;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.List;

import cn.j0.task.R;
import cn.j0.task.dao.bean.Indicator;
import cn.j0.task.dao.bean.Member;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.group.ClassDetailActivity;
import cn.j0.task.ui.activity.rollandeval.AttendanceActivity;
import cn.j0.task.ui.activity.rollandeval.CallTheRollActivity;
import cn.j0.task.ui.activity.rollandeval.EditEvalActivity;
import cn.j0.task.ui.activity.rollandeval.EvalActivity;
import cn.j0.task.ui.widgets.holograph.BarGraph;
import cn.j0.task.ui.widgets.holograph.PieGraph;
import cn.j0.task.ui.widgets.holograph.SpiderWebChart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Roll call and evaluation. The server stand-in's seeded class 101 三年级二班英语
 * has the student 李小明 and three rolls by 王老师: 9 days ago (出勤), 2 days ago (迟到) and
 * yesterday (缺勤), and three evaluations of 李小明: 听讲 +2, 发言 +1, 作业 -1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RollCallTest {

    /**
     * The seeded student's uuid. The attendance intent's memberId is checked against it, and it is
     * passed back in as the attendance extra and as the Member's uuid in editEvaluation.
     */
    private static final String STUDENT_UUID = "3f6c1a0e9b2d4c7a8e5f01234567b002";

    /**
     * Runs before every test: freshStart first, then signInTeacher, so that each test's screens
     * load the seeded data for a signed-in teacher.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.signInTeacher();
    }

    /** The class's rolls from the class grid, roll by roll and by date; a student missing → their attendance. */
    @Test
    public void rollHistory() throws Exception {
        ClassDetailActivity grid = openClass("101", "三年级二班英语");
        AppDriver.clickRow(grid, "点名");
        CallTheRollActivity roll = AppDriver.next(grid, CallTheRollActivity.class);

        // opens on the latest roll: yesterday, the student absent
        AppDriver.waitForText(roll, "缺勤 1 人");
        // The latest roll is labelled with a relative word, not a date. The missing late count
        // shows that only this one roll's figures are on screen.
        assertNotNull(AppDriver.findText(roll, "昨天"));
        assertNotNull(AppDriver.findText(roll, "王老师"));
        assertNull(AppDriver.findText(roll, "迟到 1 人"));
        assertTrue(((LinearLayout) roll.findViewById(R.id.llytBarGraph)).getChildAt(0) instanceof BarGraph);
        // The next arrow is hidden because there is no roll newer than the latest one.
        assertEquals(View.GONE, roll.findViewById(R.id.imgViewNext).getVisibility());

        // the roll before: the student late
        AppDriver.click(roll, R.id.imgViewPre);
        AppDriver.waitForText(roll, "迟到 1 人");
        assertNull(AppDriver.findText(roll, "缺勤 1 人"));
        // After stepping back one roll, a newer roll exists, so the next arrow comes back.
        assertEquals(View.VISIBLE, roll.findViewById(R.id.imgViewNext).getVisibility());

        // by date: the roll nine days ago, everyone there
        LocalDate first = LocalDate.now().minusDays(9);
        // The picker takes a zero-based month, hence getMonthOfYear() - 1; a March date is passed
        // as 2.
        AppDriver.clickMenu(roll, R.id.action_menu);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).date(first.getDayOfMonth(), first.getMonthOfYear() - 1, first.getYear());
        AppDriver.clickInDialog("确定");
        // The late block disappearing is the sign that the nine-days-ago roll, with nobody late,
        // has replaced the one before.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return roll.findViewById(R.id.llytLater).getVisibility() == View.GONE;
            }
        });
        // With everyone present, the absent block is gone. The previous arrow is gone too, as this
        // is the oldest roll.
        assertEquals(View.GONE, roll.findViewById(R.id.llytNotAttendance).getVisibility());
        assertEquals(View.GONE, roll.findViewById(R.id.imgViewPre).getVisibility());

        // a late student opens their attendance
        AppDriver.click(roll, R.id.imgViewNext);
        AppDriver.waitForText(roll, "迟到 1 人");
        AppDriver.clickText(roll, "李小明");
        // Robolectric only records the start, so the test checks the intent's target and extras
        // instead of a running AttendanceActivity. studentAttendance passes these same three
        // extras in.
        Intent attendance = shadowOf(roll).getNextStartedActivity();
        assertEquals(AttendanceActivity.class.getName(), attendance.getComponent().getClassName());
        assertEquals(STUDENT_UUID, attendance.getStringExtra("memberId"));
        assertEquals("李小明", attendance.getStringExtra("memberNickName"));
        assertEquals("101", attendance.getStringExtra("classId"));
    }

    /** A date without a roll says so. */
    @Test
    public void noRollOnDate() throws Exception {
        // Started directly with only a classId, without going through the class grid.
        CallTheRollActivity roll = AppDriver.start(CallTheRollActivity.class, new Intent().putExtra("classId", "101"));
        // Waits for the first roll to load, so the date picker is used on a screen that is already
        // filled.
        AppDriver.waitForText(roll, "缺勤 1 人");
        LocalDate today = LocalDate.now();
        AppDriver.clickMenu(roll, R.id.action_menu);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).date(today.getDayOfMonth(), today.getMonthOfYear() - 1, today.getYear());
        AppDriver.clickInDialog("确定");
        // The toast starts with the date in LocalDate's ISO form (year-month-day), followed by the
        // no-record text.
        assertEquals(today + "没有点名记录", AppDriver.lastToast());
    }

    /** A class nobody has called the roll of shows the empty hint. */
    @Test
    public void classWithoutRolls() throws Exception {
        // Class 102 has no rolls in the seed, so the list shows its empty hint.
        CallTheRollActivity roll = AppDriver.start(CallTheRollActivity.class, new Intent().putExtra("classId", "102"));
        AppDriver.waitForText(roll, "暂无点名记录");
    }

    /** One student's attendance with its pie chart, then their evaluation. */
    @Test
    public void studentAttendance() throws Exception {
        AttendanceActivity attendance = AppDriver.start(AttendanceActivity.class, new Intent()
                .putExtra("memberId", STUDENT_UUID).putExtra("memberNickName", "李小明").putExtra("classId", "101"));
        // one present, one late, one absent: late counts as there
        AppDriver.waitForText(attendance, "出勤率：66%");
        assertNotNull(AppDriver.findText(attendance, "李小明"));
        assertNotNull(AppDriver.findText(attendance, "出勤"));
        assertNotNull(AppDriver.findText(attendance, "迟到"));
        assertNotNull(AppDriver.findText(attendance, "缺勤"));
        assertTrue(attendance.findViewById(R.id.pieGraph) instanceof PieGraph);

        AppDriver.clickMenu(attendance, R.id.action_menu);
        EvalActivity eval = AppDriver.next(attendance, EvalActivity.class);
        // Positive values are summed (+2 and +1 give +3) and negative ones apart (-1). The same
        // totals show whether the sheet is reached from attendance or from the class grid.
        AppDriver.waitForText(eval, "表扬 +3");
        assertNotNull(AppDriver.findText(eval, "待改进 -1"));
        assertNotNull(AppDriver.findText(eval, "听讲 +2"));
        assertNotNull(AppDriver.findText(eval, "作业 -1"));
    }

    /** The class's evaluation sheet from the class grid, with its radar chart. */
    @Test
    public void classEvaluation() throws Exception {
        ClassDetailActivity grid = openClass("101", "三年级二班英语");
        AppDriver.clickRow(grid, "评价表");
        EvalActivity eval = AppDriver.next(grid, EvalActivity.class);
        AppDriver.waitForText(eval, "表扬 +3");
        assertNotNull(AppDriver.findText(eval, "待改进 -1"));
        assertNotNull(AppDriver.findText(eval, "发言 +1"));
        // Each evaluation entry is headed by the student's name followed by the time it was made.
        assertNotNull(AppDriver.findText(eval, "李小明 评价于"));
        assertTrue(eval.findViewById(R.id.spiderWebChart) instanceof SpiderWebChart);
    }

    /** Choosing a value per indicator hands back result 19 with the member and the choices. */
    @Test
    @SuppressWarnings("unchecked")
    public void editEvaluation() throws Exception {
        // The member and the indicator list are built by hand, so the edit screen needs no server
        // data. The List is cast to Serializable to choose the putExtra overload that takes it.
        Member member = new Member();
        member.setUuid(STUDENT_UUID);
        member.setNick_name("李小明");
        List<Indicator> indicators = Indicator.indicatorFormJSONObject(JSON.parseArray("["
                + "{\"indicator_name\":\"听讲\",\"values\":[{\"value\":\"+1\",\"is_positive\":1},{\"value\":\"+2\",\"is_positive\":1},{\"value\":\"-1\",\"is_positive\":0}]},"
                + "{\"indicator_name\":\"发言\",\"values\":[{\"value\":\"+1\",\"is_positive\":1},{\"value\":\"-2\",\"is_positive\":0}]}]"));
        EditEvalActivity edit = AppDriver.start(EditEvalActivity.class, new Intent()
                .putExtra("member", member).putExtra("targetList", (Serializable) indicators));
        assertNotNull(AppDriver.findText(edit, "李小明"));

        // clickValue picks a value by its button text, so each indicator's choice is independent
        // of its position in the row.
        clickValue(AppDriver.rowWithText(edit, "听讲"), "+2");
        clickValue(AppDriver.rowWithText(edit, "发言"), "-2");
        assertEquals("+2", ((TextView) AppDriver.rowWithText(edit, "听讲").findViewById(R.id.txtIndicatorValue)).getText().toString());
        AppDriver.clickMenu(edit, R.id.action_menu);

        assertTrue(edit.isFinishing());
        // On saving, the screen finishes with result code 19. The chosen values come back in
        // "resultList" in the order the indicators were given: listening first, speaking second.
        assertEquals(19, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(STUDENT_UUID, result.getStringExtra("memberId"));
        List<Indicator> chosen = (List<Indicator>) result.getSerializableExtra("resultList");
        assertEquals("+2", chosen.get(0).getSelectValue());
        assertEquals("-2", chosen.get(1).getSelectValue());
    }

    /**
     * Builds the Clazz from JSON with only classId and className, and passes it as the "group"
     * extra. This opens the class grid without going through a group list.
     */
    private static ClassDetailActivity openClass(String classId, String className) {
        JSONObject json = new JSONObject();
        json.put("classId", classId);
        json.put("className", className);
        return AppDriver.start(ClassDetailActivity.class,
                new Intent().putExtra("group", Clazz.getClazzFromJsonObject(json)));
    }

    /** Taps the value button showing the text in the row. */
    private static void clickValue(View row, String text) {
        // Checks the row's value buttons one by one. The first button whose text matches is
        // clicked, and the 200 ms idle lets the click's view update settle.
        ViewGroup values = (ViewGroup) row.findViewById(R.id.llytValue);
        for (int i = 0; i < values.getChildCount(); i++) {
            TextView value = (TextView) values.getChildAt(i);
            if (text.equals(value.getText().toString())) {
                value.performClick();
                AppDriver.idle(200);
                return;
            }
        }
        // Fails the test when no button shows the text, for example a value the indicator does not
        // offer.
        throw new AssertionError("no value " + text);
    }
}
