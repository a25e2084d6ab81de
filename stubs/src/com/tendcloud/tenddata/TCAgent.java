/*
 * Stand-in for the TalkingData analytics library (TCAgent): the page hooks the app calls. No
 * usage data is collected or sent, so each hook does nothing.
 */
package com.tendcloud.tenddata;

import android.app.Activity;

public class TCAgent {

    private TCAgent() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
