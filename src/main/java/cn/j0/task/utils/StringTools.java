/*
 * Passes its one check to StringUtil.isEmpty, so a whitespace-only string counts as non-empty.
 */
package cn.j0.task.utils;

/**
 * 字符串工具
 */
public class StringTools {

    private StringTools() {
    }

    /**
     * null 或空串
     */
    public static boolean isEmpty(String str) {
        return StringUtil.isEmpty(str);
    }
}
