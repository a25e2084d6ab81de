// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls; not the library's code.
package com.github.mikephil.charting.animation;

/**
 * 动画的缓动方式；这里的图表不做动画，只记下选了哪一种。
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
