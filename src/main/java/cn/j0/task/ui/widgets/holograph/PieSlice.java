/*
 * Holds one wedge's colour and value; PieGraph reads them through the package-private getters.
 */
package cn.j0.task.ui.widgets.holograph;

/**
 * 饼图中的一块：颜色和数值(所占比例 = 数值 / 所有块的数值之和)。
 */
public class PieSlice {

    /**
     * Colour used when setColor is never called.
     */
    private int color = 0xFF33B5E5;
    private float value;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }

    int getColor() {
        return color;
    }

    float getValue() {
        return value;
    }
}
