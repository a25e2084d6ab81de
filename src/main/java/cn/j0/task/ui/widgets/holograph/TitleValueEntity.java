/*
 * Immutable title and value pair; SpiderWebChart reads titles from the first series only and
 * values from every series.
 */
package cn.j0.task.ui.widgets.holograph;

/**
 * 雷达图一条轴上的一个值：轴的标题和数值。
 */
public class TitleValueEntity {

    private String title;
    private int value;

    public TitleValueEntity(String title, int value) {
        this.title = title;
        this.value = value;
    }

    String getTitle() {
        return title;
    }

    int getValue() {
        return value;
    }
}
