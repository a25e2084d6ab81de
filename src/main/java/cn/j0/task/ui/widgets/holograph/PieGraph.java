/*
 * Draws each added slice as a filled wedge of one circle, centred in the padded area with a radius
 * of half the shorter side. Slices keep their add order, and each addSlice invalidates the view.
 * onDraw sums all the values first, so each wedge's angle is its share of 360 degrees.
 */
package cn.j0.task.ui.widgets.holograph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的饼图：从 12 点方向起顺时针依次画出每一块，角度与数值成比例。没有块或数值之和为 0
 * 时什么也不画。
 */
public class PieGraph extends View {

    /**
     * Slices can only be added; the class has no way to remove or replace one.
     */
    private final List<PieSlice> slices = new ArrayList<PieSlice>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieGraph(Context context) {
        this(context, null);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieSlice slice : slices) {
            total += slice.getValue();
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (total <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float radius = Math.min(width, height) / 2;
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        paint.setStyle(Paint.Style.FILL);
        // -90 degrees is 12 o'clock in Canvas angles, which increase clockwise.
        float startAngle = -90;
        for (PieSlice slice : slices) {
            // Example: values 1, 1 and 2 give sweeps of 90, 90 and 180 degrees, and the last wedge
            // ends back at the start.
            float sweep = 360f * slice.getValue() / total;
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, startAngle, sweep, true, paint);
            startAngle += sweep;
        }
    }
}
