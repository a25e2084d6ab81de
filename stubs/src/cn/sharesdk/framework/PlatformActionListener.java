/*
 * Stand-in for the ShareSDK share/sign-in library: the listener that receives the outcome of a
 * platform action (sign-in, user information, share).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
