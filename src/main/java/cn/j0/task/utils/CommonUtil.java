/*
 * Stateless static helpers for density conversion, screen size, network state, hiding the
 * keyboard, HTML colour markup and resolving a gallery Uri to a file path. Each one reads what it
 * needs from the Context, Activity or ContentResolver it is given at call time and caches nothing.
 */
package cn.j0.task.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 通用工具类
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative results; for
        // example 3dp at density 1.5 is 4.5+0.5=5.0, which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    /**
     * 屏幕宽度，单位 px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度，单位 px
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 是否联网
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // No active network, or one that is not connected, counts as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view in the window works, because only its window token is used.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 给文字加上颜色，结果交给 Html.fromHtml 显示
     *
     * @param text  文字
     * @param color 颜色，如 "#16a086"
     */
    public static String getColorStr(String text, String color) {
        // Example: ("A", "#16a086") gives <font color="#16a086">A</font>.
        return "<font color=\"" + color + "\">" + text + "</font>";
    }

    /**
     * 由图库返回的 content:// Uri 得到文件路径；file:// Uri 直接取路径
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String filePath = null;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        // Other schemes are queried for the DATA column; a null cursor, no row or a missing column
        // leaves the result null.
        Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
            } finally {
                // This runs in finally, so the cursor is closed even if reading it throws.
                cursor.close();
            }
        }
        return filePath;
    }
}
