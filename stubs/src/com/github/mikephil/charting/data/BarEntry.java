// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.data;

/**
 * 堆叠柱：一根柱子由几段数值叠成，总值是各段之和。
 */
public class BarEntry extends Entry {

    private final float[] vals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        this.vals = vals;
    }

    /** 各段的值，自下而上。 */
    public float[] getVals() {
        return vals;
    }

    private static float sum(float[] vals) {
        float sum = 0;
        if (vals != null) {
            for (float v : vals) {
                sum += v;
            }
        }
        return sum;
    }
}
