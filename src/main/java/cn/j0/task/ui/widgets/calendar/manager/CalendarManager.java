/*
 * Holds the calendar's state: a fixed mode (week or month), optional inclusive min and max bounds,
 * the selected day, and active, the first day of the shown unit. next and prev move active by one
 * unit and report whether they did. selectDay moves the selection and drags active along when the
 * new day lies outside the shown unit. getWeeks and getHeaderText derive what to draw from active
 * alone. A null bound means no limit on that side.
 */
package cn.j0.task.ui.widgets.calendar.manager;

import android.support.annotation.NonNull;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历的状态：选中的日期、周视图或月视图、当前显示的那一周(或那个月)，以及可以翻到的最早和最晚
 * 日期。一周从星期一开始。CollapseCalendarView 按它画出日期格子。
 */
public class CalendarManager {

    public enum State {
        WEEK, MONTH
    }

    private final State state;
    private final LocalDate minDate;
    private final LocalDate maxDate;
    /**
     * The built-in Chinese formatter is the only one used; nothing here replaces it.
     */
    private final Formatter formatter = new DefaultFormatter();

    private LocalDate selected;
    /**
     * 周视图为所显示那一周的星期一，月视图为所显示那个月的 1 号
     */
    private LocalDate active;

    public CalendarManager(@NonNull LocalDate selected, @NonNull State state, LocalDate minDate, LocalDate maxDate) {
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.selected = selected;
        // active starts at the unit containing the selected day; for a Wednesday in week view that
        // is the Monday two days earlier, and in month view the 1st of its month.
        this.active = unitStart(selected);
    }

    public State getState() {
        return state;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    /**
     * 选中一天。超出最早/最晚日期，或就是已选中的那天时不变，返回 false。选中的日期不在当前
     * 显示范围内时，显示范围跟着移到那一天。
     */
    public boolean selectDay(@NonNull LocalDate date) {
        // Both bounds are inclusive, so minDate and maxDate themselves can be selected.
        if (!isInRange(date) || date.equals(selected)) {
            return false;
        }
        selected = date;
        // When the new day lies outside the shown week or month, the view jumps to the unit that
        // contains it.
        if (!isActiveUnit(date)) {
            active = unitStart(date);
        }
        return true;
    }

    public boolean isInRange(@NonNull LocalDate date) {
        return (minDate == null || !date.isBefore(minDate)) && (maxDate == null || !date.isAfter(maxDate));
    }

    /**
     * 月视图中该日是否属于所显示的月份；周视图中总是 true
     */
    public boolean isActiveUnit(@NonNull LocalDate date) {
        if (state == State.WEEK) {
            return !date.isBefore(active) && !date.isAfter(active.plusDays(6));
        }
        return date.getYear() == active.getYear() && date.getMonthOfYear() == active.getMonthOfYear();
    }

    public boolean hasNext() {
        // Only the start of the next unit is compared with maxDate, so the next arrow stays
        // available while that unit begins on or before maxDate, even if most of it lies beyond.
        return maxDate == null || !nextUnitStart().isAfter(maxDate);
    }

    public boolean hasPrev() {
        // The day before active is the last day of the previous unit, so going back is allowed
        // while any part of that unit is on or after minDate.
        return minDate == null || !active.minusDays(1).isBefore(minDate);
    }

    /**
     * 翻到下一周(月)；已到最晚日期时返回 false
     */
    public boolean next() {
        if (!hasNext()) {
            return false;
        }
        active = nextUnitStart();
        return true;
    }

    /**
     * 翻到上一周(月)；已到最早日期时返回 false
     */
    public boolean prev() {
        if (!hasPrev()) {
            return false;
        }
        // In month view active is always a 1st, so minusMonths(1) lands on the previous 1st with
        // no day-of-month clamping.
        active = state == State.WEEK ? active.minusWeeks(1) : active.minusMonths(1);
        return true;
    }

    /**
     * 要画出的周，每周 7 天从星期一到星期日。周视图 1 周，月视图为覆盖整个月的 4 到 6 周。
     */
    public List<List<LocalDate>> getWeeks() {
        List<List<LocalDate>> weeks = new ArrayList<>();
        // In week view last is the Monday itself, so the loop runs once. In month view it runs
        // from the Monday on or before the 1st until a Monday passes the month's last day: a
        // 31-day month starting on a Sunday needs 6 rows, a 28-day month starting on a Monday
        // needs 4.
        LocalDate last = state == State.WEEK ? active : active.dayOfMonth().withMaximumValue();
        for (LocalDate monday = weekStart(active); !monday.isAfter(last); monday = monday.plusWeeks(1)) {
            List<LocalDate> week = new ArrayList<>(7);
            for (int i = 0; i < 7; i++) {
                week.add(monday.plusDays(i));
            }
            weeks.add(week);
        }
        return weeks;
    }

    /**
     * 标题文字，例如 "2016年3月"
     */
    public String getHeaderText() {
        LocalDate last = state == State.WEEK ? active.plusDays(6) : active.dayOfMonth().withMaximumValue();
        // The mode goes to the formatter as the enum ordinal; DefaultFormatter compares it with
        // State.MONTH.ordinal().
        return formatter.getHeaderText(state.ordinal(), active, last);
    }

    private LocalDate nextUnitStart() {
        return state == State.WEEK ? active.plusWeeks(1) : active.plusMonths(1);
    }

    private LocalDate unitStart(LocalDate date) {
        // withDayOfWeek(MONDAY) stays inside the same Monday-to-Sunday week, so a Sunday maps back
        // six days, not forward one.
        return state == State.WEEK ? weekStart(date) : date.withDayOfMonth(1);
    }

    private static LocalDate weekStart(LocalDate date) {
        return date.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    /**
     * 中文的标题和星期名：周视图在一周跨月时写出两个月份，星期名为 "一" 到 "日"。
     */
    private static final class DefaultFormatter implements Formatter {

        private static final String[] DAY_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

        @Override
        public String getHeaderText(int mode, @NonNull LocalDate firstDate, @NonNull LocalDate secondDate) {
            String first = firstDate.getYear() + "年" + firstDate.getMonthOfYear() + "月";
            // Month mode, or a week within one month, shows a single year and month. A week
            // crossing months appends the second month, and adds its year only when the year
            // changes too.
            if (mode == State.MONTH.ordinal() || firstDate.getMonthOfYear() == secondDate.getMonthOfYear()) {
                return first;
            }
            if (firstDate.getYear() == secondDate.getYear()) {
                return first + " - " + secondDate.getMonthOfYear() + "月";
            }
            return first + " - " + secondDate.getYear() + "年" + secondDate.getMonthOfYear() + "月";
        }

        @Override
        public String getDayName(@NonNull LocalDate date) {
            // Joda numbers Monday as 1 through Sunday as 7, so subtracting one gives an index of 0
            // to 6.
            return DAY_NAMES[date.getDayOfWeek() - 1];
        }
    }
}
