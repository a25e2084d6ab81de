// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * 柱状图的纵坐标（左或右）：是否画出，以及刻度文字的格式。
 */
public class YAxis {

    private boolean enabled = true;
    private ValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * 刻度文字：有格式器用格式器，否则整数不带小数、其余保留一位。
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        // The library sets decimals from the label spacing; here 3.0 gives "3", other values one
        // decimal.
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}
