// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图：每个横坐标一根柱子，堆叠的柱子按段自下而上着色；左右纵轴画刻度和横向网格线，
 * 横轴文字画在上方或下方。
 */
public class BarChart extends Chart<BarData> {

    private int maxVisibleValueCount = 100;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = true;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 柱子数达到这个数时不再写数值。 */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
        invalidate();
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    /** true：数值写在柱顶上方；false：写在每一段里面。 */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    protected String[] legendLabels() {
        List<String> labels = new ArrayList<>();
        for (BarDataSet set : mData.getDataSets()) {
            if (set.getStackSize() > 1 && set.getStackLabels().length > 0) {
                for (int j = 0; j < set.getStackSize(); j++) {
                    labels.add(set.getStackLabels()[j % set.getStackLabels().length]);
                }
            } else {
                labels.add(set.getLabel());
            }
        }
        return labels.toArray(new String[0]);
    }

    @Override
    protected int legendColor(int index) {
        for (BarDataSet set : mData.getDataSets()) {
            int n = set.getStackSize() > 1 && set.getStackLabels().length > 0 ? set.getStackSize() : 1;
            if (index < n) {
                return set.getColor(index);
            }
            index -= n;
        }
        return 0;
    }

    /**
     * Bars only grow up from zero, and highlights set through highlightValues are not drawn.
     * MPAndroidChart, by contrast, draws negative values below a zero line and marks highlighted
     * bars.
     */
    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        List<BarDataSet> sets = mData.getDataSets();
        int xCount = mData.getXValCount();
        float max = 0;
        for (BarDataSet set : sets) {
            for (BarEntry e : set.getYVals()) {
                xCount = Math.max(xCount, e.getXIndex() + 1);
                max = Math.max(max, e.getVal());
            }
        }
        if (xCount == 0) {
            return;
        }
        // 纵轴刻度：约五格，每格 1、2、5 乘以 10 的幂
        float raw = (max > 0 ? max : 1) / 5f;
        float mag = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float norm = raw / mag;
        float step = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * mag;
        int steps = Math.max(1, (int) Math.ceil((max > 0 ? max : 1) / step));
        float top = step * steps;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        float labelWidth = 0;
        for (int i = 0; i <= steps; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(axisLeft.getFormattedLabel(step * i)));
        }
        float textHeight = paint.getFontSpacing();
        RectF grid = new RectF(area);
        grid.left += axisLeft.isEnabled() ? labelWidth + dp(4) : 0;
        grid.right -= axisRight.isEnabled() ? labelWidth + dp(4) : 0;
        if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            grid.top += textHeight + dp(4);
        } else {
            grid.bottom -= textHeight + dp(4);
        }
        grid.top += textHeight / 2;
        if (grid.width() <= 0 || grid.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(grid, paint);
        }

        // 网格线与纵轴刻度
        paint.setStrokeWidth(dp(0.5f));
        for (int i = 0; i <= steps; i++) {
            float y = grid.bottom - grid.height() * i / steps;
            paint.setColor(0xFFD0D0D0);
            canvas.drawLine(grid.left, y, grid.right, y, paint);
            paint.setColor(0xFF000000);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                drawTextCentered(canvas, axisLeft.getFormattedLabel(step * i), grid.left - dp(4), y, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                drawTextCentered(canvas, axisRight.getFormattedLabel(step * i), grid.right + dp(4), y, paint);
            }
        }
        paint.setColor(0xFF808080);
        canvas.drawLine(grid.left, grid.top, grid.left, grid.bottom, paint);
        canvas.drawLine(grid.left, grid.bottom, grid.right, grid.bottom, paint);

        // 横轴文字
        float slot = grid.width() / xCount;
        paint.setColor(0xFF000000);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? grid.top - textHeight / 2 - dp(2) - textHeight / 2 : grid.bottom + dp(2) + textHeight / 2;
        for (int i = 0; i < mData.getXValCount(); i++) {
            drawTextCentered(canvas, mData.getXVals().get(i), grid.left + slot * (i + 0.5f), labelY, paint);
        }

        // 柱子
        float barWidth = slot * 0.8f / Math.max(1, sets.size());
        float scale = grid.height() / top;
        int entryCount = 0;
        for (BarDataSet set : sets) {
            entryCount += set.getEntryCount();
        }
        boolean drawValues = entryCount < maxVisibleValueCount;
        paint.setTextSize(dp(mData.getValueTextSize()));
        for (int d = 0; d < sets.size(); d++) {
            BarDataSet set = sets.get(d);
            List<BarEntry> entries = set.getYVals();
            for (int k = 0; k < entries.size(); k++) {
                BarEntry e = entries.get(k);
                float left = grid.left + slot * e.getXIndex() + slot * 0.1f + barWidth * d;
                float right = left + barWidth;
                if (drawBarShadow) {
                    paint.setColor(0xFFD7D7D7);
                    canvas.drawRect(left, grid.top, right, grid.bottom, paint);
                }
                float[] vals = e.getVals() != null ? e.getVals() : new float[]{e.getVal()};
                float base = 0;
                for (int j = 0; j < vals.length; j++) {
                    // A negative value or stack segment counts as zero here, so it gets no height
                    // and does not lower the stack.
                    float v = Math.max(0, vals[j]);
                    float yBottom = grid.bottom - base * scale;
                    float yTop = grid.bottom - (base + v) * scale;
                    paint.setColor(set.getColor(e.getVals() != null ? j : k));
                    canvas.drawRect(left, yTop, right, yBottom, paint);
                    if (drawValues && !drawValueAboveBar) {
                        paint.setColor(mData.getValueTextColor());
                        drawTextCentered(canvas, mData.getFormattedValue(vals[j]), (left + right) / 2, (yTop + yBottom) / 2, paint);
                    }
                    base += v;
                }
                if (drawValues && drawValueAboveBar) {
                    paint.setColor(mData.getValueTextColor());
                    canvas.drawText(mData.getFormattedValue(e.getVal()), (left + right) / 2,
                            grid.bottom - base * scale - dp(4), paint);
                }
            }
        }
    }
}
