// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * 饼图（可带中间的洞，即环形图）：每个值一块扇形，扇形里写数值（或百分比），洞里写中间文字。
 * 洞和外圈半透明环的大小都是饼半径的百分比。
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues = false;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private boolean holeTransparent = false;
    private int holeColor = 0xFFFFFFFF;
    private int transparentCircleColor = 0xFFFFFFFF;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private final Path path = new Path();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    /** 手指拖动旋转后的减速系数（0 到 1）。 */
    public void setDragDecelerationFrictionCoef(float coef) {
        // Clamped and stored only. With no touch handling the pie is never flung or slowed, unlike
        // MPAndroidChart, where this sets how fast a spinning pie slows down.
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
        invalidate();
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    /** 第一块扇形起始的角度，0 是三点钟方向，顺时针增大。 */
    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        // Only stored. Touch rotation is not handled here, so the user cannot turn the pie
        // whatever this is set to, unlike MPAndroidChart.
        rotationEnabled = enabled;
    }

    @Override
    protected String[] legendLabels() {
        return mData.getXVals().toArray(new String[0]);
    }

    @Override
    protected int legendColor(int index) {
        return mData.getDataSet().getColor(index);
    }

    private boolean isHighlighted(int xIndex) {
        if (highlighted != null) {
            for (Highlight h : highlighted) {
                if (h != null && h.getXIndex() == xIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float sum = set.getYValueSum();
        float shift = dp(set.getSelectionShift());
        float cx = area.centerX();
        float cy = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2 - shift;
        if (radius <= 0 || sum <= 0) {
            return;
        }
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        int nonZero = 0;
        for (Entry e : entries) {
            if (e.getVal() != 0) {
                nonZero++;
            }
        }
        float gap = nonZero > 1 ? set.getSliceSpace() : 0f;

        // 扇形
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        float[] mids = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f;
            mids[i] = angle + sweep / 2;
            if (sweep > 0) {
                float dx = 0;
                float dy = 0;
                if (isHighlighted(e.getXIndex())) {
                    double rad = Math.toRadians(mids[i]);
                    dx = (float) Math.cos(rad) * shift;
                    dy = (float) Math.sin(rad) * shift;
                }
                float start = angle + gap / 2;
                float drawSweep = Math.max(0.1f, sweep - gap);
                path.reset();
                if (drawSweep >= 360f) {
                    path.addCircle(cx + dx, cy + dy, radius, Path.Direction.CW);
                    if (inner > 0) {
                        path.addCircle(cx + dx, cy + dy, inner, Path.Direction.CCW);
                    }
                } else {
                    path.arcTo(new RectF(cx + dx - radius, cy + dy - radius, cx + dx + radius, cy + dy + radius), start, drawSweep);
                    if (inner > 0) {
                        path.arcTo(new RectF(cx + dx - inner, cy + dy - inner, cx + dx + inner, cy + dy + inner), start + drawSweep, -drawSweep);
                    } else {
                        path.lineTo(cx + dx, cy + dy);
                    }
                    path.close();
                }
                paint.setColor(set.getColor(i));
                canvas.drawPath(path, paint);
            }
            angle += sweep;
        }

        // 洞及外面一圈半透明的环
        if (drawHole) {
            float outerRing = radius * transparentCircleRadius / 100f;
            if (outerRing > inner) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(outerRing - inner);
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, (outerRing + inner) / 2, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            if (!holeTransparent) {
                paint.setColor(holeColor);
                canvas.drawCircle(cx, cy, inner, paint);
            }
        }

        // 数值
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(mData.getValueTextSize()));
        paint.setColor(mData.getValueTextColor());
        float labelRadius = inner > 0 ? (radius + inner) / 2 : radius * 0.7f;
        for (int i = 0; i < entries.size(); i++) {
            float val = entries.get(i).getVal();
            if (val == 0) {
                continue;
            }
            String text = mData.getFormattedValue(usePercentValues ? Math.abs(val) / sum * 100f : val);
            double rad = Math.toRadians(mids[i]);
            drawTextCentered(canvas, text, cx + (float) Math.cos(rad) * labelRadius, cy + (float) Math.sin(rad) * labelRadius, paint);
        }

        // 中间文字，可有多行
        if (drawCenterText && centerText != null && centerText.length() > 0) {
            paint.setColor(0xFF000000);
            paint.setTextSize(dp(12));
            String[] lines = centerText.toString().split("\n");
            float lineHeight = paint.getFontSpacing();
            float top = cy - lineHeight * lines.length / 2;
            for (int i = 0; i < lines.length; i++) {
                drawTextCentered(canvas, lines[i], cx, top + lineHeight * (i + 0.5f), paint);
            }
        }
    }
}
