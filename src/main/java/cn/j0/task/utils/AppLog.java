/*
 * Static wrappers over android.util.Log that all share one tag. The debug varargs call and the
 * error call with arguments pass the message through format; the others log the text as given,
 * with String.valueOf turning null into "null".
 */
package cn.j0.task.utils;

import android.util.Log;

/**
 * 日志工具，消息可带 String.format 参数
 */
public class AppLog {

    private static final String TAG = "J0Task";

    private AppLog() {
    }

    /**
     * Example: format("id=%d", 5) gives "id=5"; with no arguments "50%" comes back unchanged, and
     * with arguments a pattern that cannot be formatted falls back to the raw message.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            // 消息本身含有 % 等无法格式化的内容时原样输出
            return msg;
        }
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    /**
     * Passing exactly one Throwable after the message selects this overload rather than the
     * varargs one, so the stack trace is logged.
     */
    public static void d(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void e(String msg, Throwable tr, Object... args) {
        Log.e(TAG, format(msg, args), tr);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
