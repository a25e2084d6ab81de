/*
 * Draws bars inside the view's padded area, keeping a strip below the baseline for names and a
 * margin above the tallest bar for value labels. Each setter replaces its state and calls
 * invalidate(), so onDraw redraws from the current list and scales every bar against the largest
 * value in it.
 */
package cn.j0.task.ui.widgets.holograph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * 简单的柱状图：柱子等宽并排，高度与最大值成比例，名称画在底部，可选地在柱顶画出数值。
 * 所有柱子都为 0 时只画底线。
 */
public class BarGraph extends View {

    /**
     * 柱顶数值的单位(点名统计中数值都是人数)
     */
    private static final String UNIT = "人";

    /**
     * setBars keeps the list it is given rather than a copy, so changes made to that list
     * afterwards appear when the view next draws.
     */
    private ArrayList<Bar> bars = new ArrayList<Bar>();
    private boolean showBarText = true;
    private boolean appendUnit = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否在柱顶画出数值
     */
    public void setShowBarText(boolean show) {
        this.showBarText = show;
        invalidate();
    }

    /**
     * true 时单位写在数值之后(如 "5人")，false 时写在数值之前
     */
    public void appendUnit(boolean doAppend) {
        this.appendUnit = doAppend;
        invalidate();
    }

    public void setBars(ArrayList<Bar> points) {
        this.bars = points == null ? new ArrayList<Bar>() : points;
        invalidate();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view that has not been laid out yet, or whose padding leaves no space, draws nothing,
        // not even the baseline.
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();

        float nameTextSize = sp(12);
        float valueTextSize = sp(12);
        // The name strip is two text sizes tall; the value margin is 1.6 text sizes when labels
        // are shown, otherwise a 4dp gap.
        float nameArea = nameTextSize * 2;
        float valueArea = showBarText ? valueTextSize * 1.6f : dp(4);
        float baseline = top + height - nameArea;
        // Example: with a 300px content height, sp(12)=36px and labels shown, nameArea is 72 and
        // valueArea is 57.6, so the baseline is 228px below the top and the tallest bar is
        // 170.4px.
        float maxBarHeight = baseline - top - valueArea;

        // 底线
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(dp(1));
        // The baseline is drawn before the empty check, so an empty list still shows it.
        canvas.drawLine(left, baseline, left + width, baseline, paint);

        int count = bars.size();
        if (count == 0) {
            return;
        }
        // max starts at 0, so when no value is positive every bar gets height 0 below.
        float max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.getValue());
        }

        // Each bar gets an equal slot and fills its middle 60%; for example 500px and 4 bars give
        // 125px slots and 75px bars centred at 62.5, 187.5, 312.5 and 437.5 from the left padding.
        float slot = width / count;
        float barWidth = slot * 0.6f;
        // Centre alignment makes centerX the midpoint of both the name and the value text.
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            Bar bar = bars.get(i);
            float centerX = left + slot * i + slot / 2;
            float barHeight = max > 0 ? maxBarHeight * bar.getValue() / max : 0;

            paint.setColor(bar.getColor());
            rect.set(centerX - barWidth / 2, baseline - barHeight, centerX + barWidth / 2, baseline);
            canvas.drawRect(rect, paint);

            paint.setColor(Color.DKGRAY);
            paint.setTextSize(nameTextSize);
            // The name's baseline sits 1.4 text sizes below the bar baseline, inside the name
            // strip.
            canvas.drawText(bar.getName() == null ? "" : bar.getName(), centerX, baseline + nameTextSize * 1.4f, paint);

            if (showBarText) {
                String value = formatValue(bar.getValue());
                String text = appendUnit ? value + UNIT : UNIT + value;
                paint.setColor(bar.getColor());
                paint.setTextSize(valueTextSize);
                // The label sits 0.4 text sizes above the bar top, so a zero-height bar's label
                // rests just above the baseline.
                canvas.drawText(text, centerX, baseline - barHeight - valueTextSize * 0.4f, paint);
            }
        }
    }

    /**
     * Whole values print without a fraction, for example 5.0 gives "5" while 2.5 stays "2.5".
     */
    private static String formatValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
