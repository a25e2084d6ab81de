/*
 * Stand-in for the ShareSDK one-key share panel (OnekeyShare). It collects what is to be shared
 * and, on show, hands it to the system share chooser as one ACTION_SEND intent (subject = title,
 * text = text followed by the link, the local image attached when the file exists). Which app
 * the user then picks, and whether it shares, is not known here, so no completion is reported;
 * only a failure to open the chooser reaches the callback, as onError.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    /** Action code passed to the callback for a share. */
    private static final int ACTION_SHARE = 9;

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

        Intent chooser = Intent.createChooser(send, title);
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
}
