/*
 * Stand-in for the ShareSDK share/sign-in library: the entry point. It hands out one Platform
 * object per platform name. No third-party service is contacted.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    /**
     * There is no service to register with, so there is nothing to set up.
     */
    public static void initSDK(Context context) {
    }

    /**
     * The same Platform object is returned for the same name, so what it keeps stays in place
     * between calls. A null or empty name has no platform.
     */
    public static synchronized Platform getPlatform(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
