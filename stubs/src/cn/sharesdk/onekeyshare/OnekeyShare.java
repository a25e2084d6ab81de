/*
 * Stand-in for the ShareSDK one-key share panel (OnekeyShare). It collects what is to be shared
 * and, on show, hands it to the system share chooser as one ACTION_SEND intent (subject = title,
 * text = text followed by the link, the local image attached when the file exists). The chooser
 * tells which app the user picks (Intent.EXTRA_CHOSEN_COMPONENT); that is reported to the
 * callback as onComplete with a Platform named after the app. Whether that app then shares is
 * not known here. Nothing picked reports nothing; a failure to open the chooser is onError.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    /** Action code passed to the callback for a share. */
    private static final int ACTION_SHARE = 9;

    /** The broadcast the chooser sends back with the app picked. */
    private static final String ACTION_CHOSEN = "cn.sharesdk.onekeyshare.CHOSEN";

    /** The callback of the chooser shown last, until its pick is reported; and where PICKED is registered. */
    private static PlatformActionListener waiting;
    private static Context registeredIn;

    private static final BroadcastReceiver PICKED = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlatformActionListener listener = waiting;
            waiting = null;
            ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            if (chosen != null && listener != null) {
                listener.onComplete(ShareSDK.getPlatform(appName(context, chosen.getPackageName())),
                        ACTION_SHARE, new HashMap<String, Object>());
            }
        }
    };

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;
    private PlatformActionListener callback;

    public OnekeyShare() {
    }

    /**
     * There is no sign-in step in the share here, so there is no SSO to turn off.
     */
    public void disableSSOWhenAuthorize() {
    }

    /**
     * The share is handed to the chosen app at once, so no progress notification is shown.
     */
    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The system chooser is already shown as a dialog, so there is no other mode to switch to.
     */
    public void setDialogMode() {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // The link is the url, or the title's link when no url was given. It is added to the
        // text unless the text already carries it.
        String link = !TextUtils.isEmpty(url) ? url : titleUrl;
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            body.append(text);
        }
        if (!TextUtils.isEmpty(link) && body.indexOf(link) < 0) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(link);
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        File image = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (image != null && image.isFile()) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
            send.setType("image/*");
        } else {
            send.setType("text/plain");
        }

        // One receiver for the application; only the chooser shown last reports its pick.
        Context app = context.getApplicationContext();
        if (registeredIn != app) {
            app.registerReceiver(PICKED, new IntentFilter(ACTION_CHOSEN));
            registeredIn = app;
        }
        waiting = callback;
        PendingIntent picked = PendingIntent.getBroadcast(app, 0,
                new Intent(ACTION_CHOSEN).setPackage(app.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Before API 22 the chooser can't tell the pick.
        Intent chooser = Build.VERSION.SDK_INT >= 22
                ? Intent.createChooser(send, title, picked.getIntentSender())
                : Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(null, ACTION_SHARE, e);
            }
        }
    }

    /** The app's label, or its package name when it has none to be found. */
    private static String appName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
