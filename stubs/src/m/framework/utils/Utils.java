/*
 * Stand-in for the utility class shipped with the ShareSDK library (m.framework.utils): only the
 * dip-to-pixel conversion the app uses.
 */
package m.framework.utils;

import android.content.Context;

public class Utils {

    private Utils() {
    }

    /**
     * Converts density-independent pixels to pixels for the screen of context, rounded.
     */
    public static int dipToPx(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
