/*
 * Builds its whole view tree in code: a header row with previous and next arrows around a title, a
 * row of weekday names, and a column of week rows. Everything below the header is thrown away and
 * rebuilt by populateLayout whenever init runs, an arrow moves the shown unit, or a day is tapped,
 * so the CalendarManager alone holds the date state. Arrow and day clicks first ask the manager to
 * change state and redraw only when it reports a change. A successful day tap notifies the
 * listener after the redraw.
 */
package cn.j0.task.ui.widgets.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.ui.widgets.calendar.manager.CalendarManager;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * 可收起的日历：周视图只显示一周，月视图显示整个月。顶部是 "‹ 标题 ›"，左右箭头翻到上一周(月)
 * 或下一周(月)；其下是星期名和日期格子。点一个日期即选中它并通知 OnDateSelect。
 * 周视图或月视图由传给 init 的 CalendarManager 决定；换一个 manager 再调 init 就在两者间切换。
 */
public class CollapseCalendarView extends LinearLayout {

    /**
     * Selected and today share one colour; the selected day is told apart by its filled circle and
     * white text, today by bold text.
     */
    private static final int COLOR_SELECTED = 0xFF2196F3;
    private static final int COLOR_TODAY = 0xFF2196F3;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_OTHER_MONTH = 0xFFB9B9B9;
    private static final int COLOR_DISABLED = 0xFFDDDDDD;

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }

    /**
     * Null until init is called; the arrow handlers check for null, and populateLayout then shows
     * an empty title and no grid.
     */
    private CalendarManager manager;
    private OnDateSelect listener;

    private final TextView txtTitle;
    private final TextView btnPrev;
    private final TextView btnNext;
    private final LinearLayout llytDayNames;
    private final LinearLayout llytWeeks;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        btnPrev = createArrow(context, "‹");
        btnNext = createArrow(context, "›");
        txtTitle = new TextView(context);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTextColor(COLOR_TEXT);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(btnPrev, new LayoutParams(dp(48), dp(40)));
        // Zero width with weight 1 lets the title take whatever the two fixed 48dp arrows leave,
        // so it stays centred.
        header.addView(txtTitle, new LayoutParams(0, dp(40), 1));
        header.addView(btnNext, new LayoutParams(dp(48), dp(40)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        llytDayNames = new LinearLayout(context);
        llytDayNames.setOrientation(HORIZONTAL);
        addView(llytDayNames, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        llytWeeks = new LinearLayout(context);
        llytWeeks.setOrientation(VERTICAL);
        addView(llytWeeks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // prev returns false at the earliest date, so a tap that cannot move the calendar
                // causes no redraw.
                if (manager != null && manager.prev()) {
                    populateLayout();
                }
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager != null && manager.next()) {
                    populateLayout();
                }
            }
        });
    }

    /**
     * 按 manager 的状态(周或月)重画日历。不会通知 OnDateSelect。
     */
    public void init(CalendarManager manager) {
        this.manager = manager;
        populateLayout();
    }

    public void setListener(OnDateSelect listener) {
        this.listener = listener;
    }

    private void populateLayout() {
        // Both containers are emptied first because every pass appends fresh views; without this
        // each redraw would stack another set of rows under the old ones.
        llytDayNames.removeAllViews();
        llytWeeks.removeAllViews();
        if (manager == null) {
            txtTitle.setText("");
            return;
        }
        txtTitle.setText(manager.getHeaderText());
        // INVISIBLE rather than GONE keeps the arrow's 48dp slot, so the title does not shift
        // sideways when an arrow is hidden at a bound.
        btnPrev.setVisibility(manager.hasPrev() ? VISIBLE : INVISIBLE);
        btnNext.setVisibility(manager.hasNext() ? VISIBLE : INVISIBLE);

        // getWeeks returns at least one week, and each week runs Monday to Sunday, so the first
        // week alone supplies the seven weekday names.
        List<List<LocalDate>> weeks = manager.getWeeks();
        for (LocalDate date : weeks.get(0)) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setTextColor(COLOR_OTHER_MONTH);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setText(manager.getFormatter().getDayName(date));
            llytDayNames.addView(name, new LayoutParams(0, dp(24), 1));
        }

        // Today is read once per redraw, so a grid left on screen past midnight keeps marking the
        // old day until something triggers populateLayout again.
        LocalDate today = LocalDate.now();
        LocalDate selected = manager.getSelectedDay();
        for (List<LocalDate> week : weeks) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (final LocalDate date : week) {
                // 每个格子是一个等宽的 FrameLayout，日期居中，选中时画成圆形
                FrameLayout cell = new FrameLayout(getContext());
                cell.addView(createDayView(date, date.equals(selected), date.equals(today)),
                        new FrameLayout.LayoutParams(dp(34), dp(34), Gravity.CENTER));
                // Zero width with weight 1 splits each row into seven equal columns, lining the
                // cells up under the weekday names, which use the same weights.
                row.addView(cell, new LayoutParams(0, dp(40), 1));
            }
            llytWeeks.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Styles are checked in order: selected beats out-of-range, out-of-range beats today, today
     * beats out-of-unit. So today outside the min/max bounds is drawn grey rather than bold, and a
     * selected day always gets the circle.
     */
    private TextView createDayView(final LocalDate date, boolean isSelected, boolean isToday) {
        TextView day = new TextView(getContext());
        day.setGravity(Gravity.CENTER);
        day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        day.setText(String.valueOf(date.getDayOfMonth()));
        // 测试和点击处理都靠这个 tag 找到格子对应的日期
        day.setTag(date);

        // Out-of-range days are greyed and get no click listener below, so they cannot be picked
        // from the grid.
        boolean enabled = manager.isInRange(date);
        if (isSelected) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(COLOR_SELECTED);
            day.setBackgroundDrawable(circle);
            day.setTextColor(Color.WHITE);
        } else if (!enabled) {
            day.setTextColor(COLOR_DISABLED);
        } else if (isToday) {
            day.setTextColor(COLOR_TODAY);
            day.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (!manager.isActiveUnit(date)) {
            day.setTextColor(COLOR_OTHER_MONTH);
        } else {
            day.setTextColor(COLOR_TEXT);
        }

        if (enabled) {
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectDay returns false when the day is already selected, so the listener
                    // fires only on a real change. It may also move the shown unit: tapping a grey
                    // next-month day in month view redraws the grid on that month. The redraw runs
                    // before the callback.
                    if (manager.selectDay(date)) {
                        populateLayout();
                        if (listener != null) {
                            listener.onDateSelected(date);
                        }
                    }
                }
            });
        }
        return day;
    }

    private TextView createArrow(Context context, String text) {
        TextView arrow = new TextView(context);
        arrow.setGravity(Gravity.CENTER);
        arrow.setText(text);
        arrow.setTextColor(COLOR_TEXT);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return arrow;
    }

    private int dp(int value) {
        // applyDimension returns a float that the cast truncates; at density 1.5, dp(34) gives 51
        // pixels and dp(1) gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
