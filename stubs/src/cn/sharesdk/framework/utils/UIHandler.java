/*
 * Stand-in for the ShareSDK share/sign-in library: its helper that hands a message to a
 * Handler.Callback on the main (UI) thread.
 */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    private UIHandler() {
    }

    /**
     * Queues msg on the main thread; callback.handleMessage(msg) runs there.
     */
    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        return handler.sendMessage(msg);
    }
}
