/*
 * Stand-in for the GeTui push library (PushManager). There is no push service behind it: no
 * connection is made and no message arrives. It gives this install a client id the first time
 * the service is initialized (a random id kept in the app's preferences), so the app's own
 * bind/unbind calls to its server carry a real per-install value; before that the id is null.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFS_NAME = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";

    private static final PushManager instance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Gives this install its client id if it has none yet. Later calls keep the same id.
     */
    public synchronized void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_CLIENT_ID, null) == null) {
            String clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
    }

    /**
     * The client id of this install, or null when the service was never initialized.
     */
    public synchronized String getClientid(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }

    /**
     * No connection is held, so there is nothing to stop. The client id stays, as it belongs to
     * the install, not to the running service.
     */
    public void stopService(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
