/*
 * 服务器替身 (stand-in for the app's server): teachers' points — balance, history (20 a page,
 * newest first), the daily clock-in (once a day, adds to the balance and the history; so does the
 * first share of a classroom record, XClassArea) and the score-rules page.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointArea {

    /** 积分记录每页的条数 (PointHistoryActivity 的 pageSize) */
    static final int PAGE_SIZE = 20;

    /** 每日签到得到的积分 */
    static final int CLOCKIN_POINT = 5;

    public static void install() {
        StubServer.route("/api2/task/getmypoint.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return getMyPoint(req);
            }
        });
        StubServer.route("/api2/task/getpointhistory.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return getPointHistory(req);
            }
        });
        StubServer.route("/api2/task/clockinstatus.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return clockInStatus(req);
            }
        });
        StubServer.route("/api2/task/clockin.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return clockIn(req);
            }
        });
        StubServer.routeText("/api2/task/scorerules.html", "text/html;charset=UTF-8", new StubServer.TextHandler() {
            public String handle(Req req) {
                return scoreRules();
            }
        });
    }

    /** 用户的积分记录, 新的在前 */
    static List<PointRecord> records(State state, String uuid) {
        List<PointRecord> list = new ArrayList<PointRecord>();
        for (PointRecord record : state.pointRecords) {
            if (record.uuid.equals(uuid)) {
                list.add(record);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<PointRecord>() {
            public int compare(PointRecord a, PointRecord b) {
                int c = b.createDatetime.compareTo(a.createDatetime);
                return c != 0 ? c : b.pointHistoryId - a.pointHistoryId;
            }
        });
        return list;
    }

    static int balance(State state, String uuid) {
        int point = 0;
        for (PointRecord record : records(state, uuid)) {
            point += record.state == 1 ? record.pointValue : -record.pointValue;
        }
        return point;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static boolean clockedInToday(State state, String uuid) {
        String today = today();
        for (PointRecord record : records(state, uuid)) {
            if (record.pointType == PointRecord.TYPE_CLOCKIN && record.createDatetime.startsWith(today)) {
                return true;
            }
        }
        return false;
    }

    /** uuid: 积分余额 point */
    static JSONObject getMyPoint(Req req) {
        Account user = req.user();
        JSONObject json = StubServer.ok();
        json.put("point", balance(req.state, user.uuid));
        return json;
    }

    /** uuid, page (从 1 起): 这一页的积分记录 records[] */
    static JSONObject getPointHistory(Req req) {
        Account user = req.user();
        int page = Math.max(req.intParam("page", 1), 1);
        List<PointRecord> list = records(req.state, user.uuid);
        JSONArray records = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, list.size()); i++) {
            PointRecord record = list.get(i);
            JSONObject json = new JSONObject(true);
            json.put("createDatetime", record.createDatetime);
            json.put("memo", record.memo);
            json.put("pointHistoryId", record.pointHistoryId);
            json.put("pointType", record.pointType);
            json.put("pointValue", record.pointValue);
            json.put("state", record.state);
            records.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("records", records);
        return json;
    }

    /** uuid: 今天是否已签到 clockInStatus (1 已签到, 0 未签到) */
    static JSONObject clockInStatus(Req req) {
        Account user = req.user();
        JSONObject json = StubServer.ok();
        json.put("clockInStatus", clockedInToday(req.state, user.uuid) ? 1 : 0);
        return json;
    }

    /** uuid (老师): 每天一次, 得到的积分 thisPoint 记入积分记录 */
    static JSONObject clockIn(Req req) {
        Account user = req.user();
        if (user.usertype != 1) {
            return StubServer.fail(403, "只有老师可以签到");
        }
        if (clockedInToday(req.state, user.uuid)) {
            return StubServer.fail(409, "今天已经签到过了");
        }
        award(req.state, user.uuid, "每日签到", PointRecord.TYPE_CLOCKIN, CLOCKIN_POINT);
        JSONObject json = StubServer.ok();
        json.put("message", "签到成功");
        json.put("thisPoint", CLOCKIN_POINT);
        return json;
    }

    /** 现在得到的积分: 记入积分记录, 余额随之增加 */
    static void award(State state, String uuid, String memo, int pointType, int pointValue) {
        PointRecord record = new PointRecord();
        record.pointHistoryId = state.newId();
        record.uuid = uuid;
        record.createDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        record.memo = memo;
        record.pointType = pointType;
        record.pointValue = pointValue;
        record.state = 1;
        state.pointRecords.add(record);
    }

    /** 积分规则页 (PointHistoryActivity 经 ScoreRulesActivity 的 WebView 打开) */
    static String scoreRules() {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>积分规则</title></head><body>\n<h3>积分规则</h3>\n<ul>\n"
                + "<li>每日签到: +" + CLOCKIN_POINT + " (每天一次)</li>\n"
                + "<li>分享课堂记录: +" + XClassArea.SHARE_POINTS + " (每条记录第一次分享)</li>\n"
                + "</ul>\n</body></html>\n";
    }
}
