// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.components;

/**
 * 柱状图的横坐标：标签画在图的上方还是下方。
 */
public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
