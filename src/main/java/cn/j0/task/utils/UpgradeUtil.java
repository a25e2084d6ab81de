/*
 * Decides whether the server's version string is newer than the installed one. Only versions with
 * exactly three dot-separated numeric parts are compared; empty, equal or differently shaped
 * strings give false.
 */
package cn.j0.task.utils;

/**
 * 版本升级工具类
 */
public class UpgradeUtil {

    /**
     * 判断是否需要升级
     *
     * @param serverVersion 服务器返回版本
     * @return true or false
     */
    public static boolean versionCompare(String oldVersion, String serverVersion) {
        boolean upgrade = true;
        //如果两个版本存在为空
        if (StringUtil.isEmpty(oldVersion) || StringUtil.isEmpty(serverVersion)) {
            return !upgrade;
        }

        //如果两个版本号相等
        if (oldVersion.equals(serverVersion)) {
            return !upgrade;
        }

        String[] appVersion = oldVersion.split("\\.");
        String[] newVersion = serverVersion.split("\\.");
        if (appVersion.length != 3 || newVersion.length != 3) {
            return !upgrade;
        }
        int[] appVerNums = new int[3];
        int[] serverVerNums = new int[3];
        for (int i = 0; i < appVersion.length; i++) {
            // Integer.parseInt throws NumberFormatException on a non-numeric part such as
            // "1.2.beta", and it is not caught here.
            appVerNums[i] = Integer.parseInt(appVersion[i], 10);
        }
        for (int i = 0; i < newVersion.length; i++) {
            serverVerNums[i] = Integer.parseInt(newVersion[i], 10);
        }
        // Compared part by part from major to patch: "1.2.3" against server "1.3.0" gives true
        // because the minor part is larger, while server "1.9.9" against "2.0.0" gives false at
        // the major part.
        if (serverVerNums[0] <= appVerNums[0]) {//高层级版本号大就升级
            if (serverVerNums[0] == appVerNums[0]) {//高层级版本号相等，继续比较下一层级版本号
                if (serverVerNums[1] <= appVerNums[1]) {
                    if (serverVerNums[1] == appVerNums[1]) {
                        if (serverVerNums[2] <= appVerNums[2]) {
                            return !upgrade;
                        }
                    } else {
                        return !upgrade;
                    }
                }
            } else {
                return !upgrade;
            }
        }

        return upgrade;
    }

    public static boolean needReLogin() {
        boolean upgrade = false;

        return upgrade;
    }
}
