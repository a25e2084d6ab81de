/*
 * Wraps the library's SpotsDialog so screens can create it from within the app's own package.
 */
package cn.j0.task.ui.widgets.dialog.LoadingDialog;

import android.content.Context;

/**
 * 加载对话框：dmax.dialog.SpotsDialog，在应用自己的包名下使用
 */
public class SpotsDialog extends dmax.dialog.SpotsDialog {

    public SpotsDialog(Context context) {
        super(context);
    }
}
