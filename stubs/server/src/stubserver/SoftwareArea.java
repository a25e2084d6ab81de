/*
 * 服务器替身 (stand-in for the app's software-update service at www.acme.example and
 * www.app.example): the upgrade check (XML: <status code="402"/> with download_url,
 * last_version, is_force_upgrade when the configured latest version is newer than the posted
 * one, else code 200), the upgrade package itself (a small stand-in file, not an Android
 * package), and the crash-log upload (stored; XML <status code="200"/>).
 * Control paths for tests, like /__reset (which restores the seed's values): POST /__software
 * (last_version, is_force_upgrade) sets the offered version; GET /__crashlogs lists the crash
 * reports received (logs[]).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class SoftwareArea {

    static final String XML = "text/xml;charset=UTF-8";

    public static void install() {
        StubServer.routeText("/software/upgrade.html", XML, new StubServer.TextHandler() {
            public String handle(Req req) {
                return upgrade(req);
            }
        });
        StubServer.routeText("/software/submitcrashlog.html", XML, new StubServer.TextHandler() {
            public String handle(Req req) {
                return submitCrashLog(req);
            }
        });
        StubServer.route("/__software", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                req.state.software.lastVersion = req.need("last_version");
                req.state.software.isForceUpgrade = req.intParam("is_force_upgrade", 0);
                return StubServer.ok();
            }
        });
        StubServer.route("/__crashlogs", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                JSONObject json = StubServer.ok();
                json.put("logs", req.state.software.crashLogs);
                return json;
            }
        });
    }

    static String status(int code, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><status code=\"" + code + "\"/>" + body + "</result>\n";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 按数字逐段比较版本号 ("1.10" 比 "1.9" 新); 不是数字的段当作 0 */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** scode, deviceid, version, osversion: 有更新的版本时 402 */
    static String upgrade(Req req) {
        String version = req.param("version", "");
        if (version.isEmpty()) {
            return status(400, "<message>缺少参数: version</message>");
        }
        Software software = req.state.software;
        if (compareVersions(software.lastVersion, version) <= 0) {
            return status(200, "<message>已是最新版本</message>");
        }
        String url = StubServer.BASE_URL + "/software/task_" + software.lastVersion.replaceAll("[^0-9A-Za-z.]", "") + ".apk";
        if (req.state.file(url.substring(StubServer.BASE_URL.length())) == null) {
            req.state.putFile(url, "application/vnd.android.package-archive", packageBytes(software.lastVersion));
        }
        return status(402, "<download_url>" + escape(url) + "</download_url><last_version>" + escape(software.lastVersion)
                + "</last_version><is_force_upgrade>" + software.isForceUpgrade + "</is_force_upgrade>");
    }

    /** 替身的升级包: 约 32 KB 的文字, 不是 Android 安装包 */
    static byte[] packageBytes(String version) {
        StringBuilder text = new StringBuilder();
        while (text.length() < 32 * 1024) {
            text.append("stand-in upgrade package ").append(version).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** app_name, app_code, app_version, user_id, crash_msg: 存下崩溃日志 */
    static String submitCrashLog(Req req) {
        String message = req.param("crash_msg", "");
        if (message.trim().isEmpty()) {
            return status(400, "<message>日志为空</message>");
        }
        JSONObject log = new JSONObject(true);
        for (String key : new String[]{"app_name", "app_code", "app_version", "user_id", "crash_msg"}) {
            log.put(key, req.param(key, ""));
        }
        req.state.software.crashLogs.add(log);
        return status(200, "");
    }
}
