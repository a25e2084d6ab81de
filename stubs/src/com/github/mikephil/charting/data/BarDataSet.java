// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * 柱状图的数据：每项一根（可堆叠的）柱子；stackLabels 是各段的名字，用在图例里。
 */
public class BarDataSet extends DataSet<BarEntry> {

    /**
     * This stub starts with an empty array and turns null into an empty one; the library starts
     * with {"Stack"}.
     */
    private String[] stackLabels = new String[0];

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setStackLabels(String[] stackLabels) {
        this.stackLabels = stackLabels == null ? new String[0] : stackLabels;
    }

    public String[] getStackLabels() {
        return stackLabels;
    }

    /** 每根柱子最多有几段。 */
    public int getStackSize() {
        int size = 1;
        for (BarEntry e : getYVals()) {
            if (e.getVals() != null) {
                size = Math.max(size, e.getVals().length);
            }
        }
        return size;
    }
}
