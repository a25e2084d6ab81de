/*
 * Draws in three passes: grey concentric polygons, then grey spokes with titles at their tips,
 * then one outlined, translucent-filled polygon for each data series. Every point comes from
 * pointX/pointY, which place axis i at an even angle clockwise from 12 o'clock, so all the layers
 * share the same geometry. The setters store their value and invalidate. onDraw takes the axis
 * count from the first series and draws nothing when that series has fewer than three entries or
 * the view leaves no room beyond the title margin.
 */
package cn.j0.task.ui.widgets.holograph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图(蜘蛛网图)。轴的个数和标题取自第一组数据；latitudeNum 个同心多边形把 0 到 maxValue
 * 等分；每组数据画成一个半透明的多边形，第一组为绿色，第二组为红色(与点评页的表扬/待改进颜色
 * 一致)，其后的组依次用其它颜色。maxValue 为 0 时所有点都落在中心。
 */
public class SpiderWebChart extends View {

    /**
     * Series colours chosen by series index, starting again from the first after the fifth series.
     */
    private static final int[] SERIES_COLORS = {
            0xFF16A086, 0xFFFD0100, 0xFF2196F3, 0xFFFF7F00, 0xFF9C27B0
    };

    /**
     * The value that reaches the outer polygon; larger values are clamped to the rim.
     */
    private int maxValue;
    /**
     * Values below 1 are treated as 1 when drawing.
     */
    private int latitudeNum = 5;
    /**
     * The outer list holds the series and each inner list holds one value per axis in axis order;
     * titles come only from the first series.
     */
    private List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public SpiderWebChart(Context context) {
        this(context, null);
    }

    public SpiderWebChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * 同心多边形(纬线)的个数
     */
    public void setLatitudeNum(int latitudeNum) {
        this.latitudeNum = latitudeNum;
        invalidate();
    }

    public void setData(List<List<TitleValueEntity>> data) {
        this.data = data == null ? new ArrayList<List<TitleValueEntity>>() : data;
        invalidate();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Three axes are the fewest that form a polygon, so a smaller first series draws nothing.
        if (data.isEmpty() || data.get(0) == null || data.get(0).size() < 3) {
            return;
        }
        List<TitleValueEntity> axes = data.get(0);
        int axisCount = axes.size();

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float textSize = sp(12);
        // 2.5 text sizes are taken off the radius to leave room for titles outside the rim; for
        // example a 600px square with sp(12)=36px gives 300-90=210px.
        float radius = Math.min(width, height) / 2 - textSize * 2.5f;
        if (radius <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;

        // 纬线(同心多边形)
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        int latitudes = Math.max(1, latitudeNum);
        for (int level = 1; level <= latitudes; level++) {
            // Level k of n lies at k/n of the radius; with 5 levels that is 20%, 40%, 60%, 80% and
            // 100%.
            float r = radius * level / latitudes;
            path.reset();
            for (int i = 0; i < axisCount; i++) {
                float x = pointX(centerX, r, i, axisCount);
                float y = pointY(centerY, r, i, axisCount);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // close() joins the last vertex back to the first, completing the polygon.
            path.close();
            canvas.drawPath(path, paint);
        }

        // 经线(轴)和标题
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < axisCount; i++) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(centerX, centerY, pointX(centerX, radius, i, axisCount), pointY(centerY, radius, i, axisCount), paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            String title = axes.get(i).getTitle();
            // Titles sit 1.2 text sizes beyond the rim, and adding half a text size to y lowers
            // the baseline so the text roughly centres on that point.
            float tx = pointX(centerX, radius + textSize * 1.2f, i, axisCount);
            float ty = pointY(centerY, radius + textSize * 1.2f, i, axisCount) + textSize / 2;
            canvas.drawText(title == null ? "" : title, tx, ty, paint);
        }

        // 每组数据一个多边形
        for (int s = 0; s < data.size(); s++) {
            List<TitleValueEntity> series = data.get(s);
            // A null or empty series is skipped, but it still uses up its colour, because the
            // colour index is s.
            if (series == null || series.isEmpty()) {
                continue;
            }
            int color = SERIES_COLORS[s % SERIES_COLORS.length];
            path.reset();
            for (int i = 0; i < axisCount; i++) {
                // A series shorter than the axis count gets 0 for the missing axes, which puts
                // those points at the centre; entries beyond the axis count are ignored.
                int value = i < series.size() ? series.get(i).getValue() : 0;
                // Example: with maxValue 10 and radius 200, a value of 7 gives r=140, and a value
                // of 12 is clamped to 10 and lands on the rim.
                float r = maxValue > 0 ? radius * Math.min(value, maxValue) / maxValue : 0;
                float x = pointX(centerX, r, i, axisCount);
                float y = pointY(centerY, r, i, axisCount);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            // Keeps the series colour's RGB and replaces its alpha with 0x55, giving a translucent
            // fill under the opaque outline drawn next.
            paint.setColor((color & 0x00FFFFFF) | 0x55000000);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 第 i 条轴从 12 点方向起顺时针均分
     */
    private static double angle(int i, int count) {
        // Example: with 4 axes, i = 0..3 gives -90, 0, 90 and 180 degrees, which on screen are
        // top, right, bottom and left, because y grows downward.
        return -Math.PI / 2 + 2 * Math.PI * i / count;
    }

    private static float pointX(float centerX, float r, int i, int count) {
        return (float) (centerX + r * Math.cos(angle(i, count)));
    }

    private static float pointY(float centerY, float r, int i, int count) {
        return (float) (centerY + r * Math.sin(angle(i, count)));
    }
}
