/*
 * 服务器替身 (stand-in for the app's server): the software-update service's data — the latest
 * version it offers (seed key "software") and the crash reports the app has posted.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Software {

    /** 最新版本, 与应用提交的 version (versionName) 比较 */
    public String lastVersion = "1.0";
    /** 1 强制升级 */
    public int isForceUpgrade;
    /** 收到的崩溃日志: app_name, app_code, app_version, user_id, crash_msg */
    public List<JSONObject> crashLogs = new ArrayList<JSONObject>();
}
