// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Highlight;

/**
 * 图表的共同部分：数据、描述文字、图例、高亮，以及画描述和图例的办法。子类在 drawChart 里画图本身。
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    private String description = "Description";
    private final Legend legend = new Legend();
    protected Highlight[] highlighted;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Legend getLegend() {
        return legend;
    }

    /** 设置高亮的值；null 表示取消全部高亮。 */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    /** 不做逐帧动画，直接画出最终的样子。 */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** 以 cy 为竖直中心画一行字。 */
    protected void drawTextCentered(Canvas canvas, String text, float x, float cy, Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        canvas.drawText(text, x, cy - (fm.ascent + fm.descent) / 2, p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the view stays blank, unlike MPAndroidChart, which writes its no-data text
        // in the view.
        if (mData == null) {
            return;
        }
        RectF area = new RectF(getPaddingLeft() + dp(4), getPaddingTop() + dp(4),
                getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - dp(4));
        if (description.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF000000);
            paint.setTextSize(dp(9));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, area.right, area.bottom - paint.descent(), paint);
            area.bottom -= paint.getFontSpacing();
        }
        drawChart(canvas, drawLegend(canvas, area));
    }

    /** 图例的各项文字及颜色，由子类从数据里取。 */
    protected abstract String[] legendLabels();

    protected abstract int legendColor(int index);

    protected abstract void drawChart(Canvas canvas, RectF area);

    /** 在 area 里按图例的位置画出图例，返回留给图本身的区域。 */
    private RectF drawLegend(Canvas canvas, RectF area) {
        String[] labels = legendLabels();
        if (labels.length == 0) {
            return area;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(9));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.getFormSize());
        float formSpace = dp(legend.getFormToTextSpace());
        float xSpace = dp(legend.getXEntrySpace());
        float rowHeight = Math.max(form, paint.getFontSpacing());
        float[] widths = new float[labels.length];
        float maxWidth = 0;
        float rowWidth = 0;
        for (int i = 0; i < labels.length; i++) {
            widths[i] = form + formSpace + paint.measureText(labels[i] == null ? "" : labels[i]);
            maxWidth = Math.max(maxWidth, widths[i]);
            rowWidth += widths[i] + (i > 0 ? xSpace : 0);
        }
        RectF rest = new RectF(area);
        if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            float step = rowHeight + dp(legend.getYEntrySpace());
            float x = area.right - maxWidth;
            float y = area.centerY() - step * labels.length / 2 + dp(legend.getYOffset());
            for (int i = 0; i < labels.length; i++) {
                drawLegendEntry(canvas, labels[i], legendColor(i), x, y + step * i + rowHeight / 2, form, formSpace);
            }
            rest.right = x - xSpace;
        } else {
            float x = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_RIGHT ? area.right - rowWidth : area.left;
            float cy = area.bottom - dp(legend.getYOffset()) - rowHeight / 2;
            for (int i = 0; i < labels.length; i++) {
                drawLegendEntry(canvas, labels[i], legendColor(i), x, cy, form, formSpace);
                x += widths[i] + xSpace;
            }
            rest.bottom = cy - rowHeight / 2 - dp(4);
        }
        return rest;
    }

    private void drawLegendEntry(Canvas canvas, String label, int color, float x, float cy, float form, float formSpace) {
        paint.setColor(color);
        canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, paint);
        paint.setColor(0xFF000000);
        drawTextCentered(canvas, label == null ? "" : label, x + form + formSpace, cy, paint);
    }
}
