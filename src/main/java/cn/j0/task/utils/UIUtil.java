/*
 * UI helpers: a dp-to-px conversion handed to CommonUtil, and a short Toast that is skipped for a
 * missing or finishing Activity.
 */
package cn.j0.task.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * 界面工具类
 */
public class UIUtil {

    private UIUtil() {
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, int dp) {
        // The int is widened to float before CommonUtil.dip2px does the conversion.
        return CommonUtil.dip2px(context, (float) dp);
    }

    /**
     * 在界面上显示一条短提示；界面已关闭时不显示
     */
    public static void showShortMsgForActivity(Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
