/*
 * Holds one bar's data for BarGraph; callers use the public setters, and BarGraph's drawing code
 * reads the package-private getters.
 */
package cn.j0.task.ui.widgets.holograph;

/**
 * 柱状图中的一根柱子：颜色、名称(画在柱子下方)和数值(决定高度)。
 */
public class Bar {

    /**
     * Colour used for a bar whose colour is never set.
     */
    private int color = 0xFF33B5E5;
    /**
     * The empty default keeps the name label drawable when no name is given.
     */
    private String name = "";
    private float value;

    public void setColor(int color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(float value) {
        this.value = value;
    }

    int getColor() {
        return color;
    }

    String getName() {
        return name;
    }

    float getValue() {
        return value;
    }
}
