// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.utils;

/**
 * 把一个数值变成要画出来的文字（数值标签、坐标轴标签）。
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
