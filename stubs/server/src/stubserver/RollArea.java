/*
 * 服务器替身 (stand-in for the app's server): roll calls (点名) of a class — the class's rolls
 * with their counts, one roll's detail, and each student's attendance over all rolls.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RollArea {

    public static void install() {
        StubServer.route("/app/task/getrolls.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return rolls(req);
            }
        });
        StubServer.route("/app/task/getrolldetail.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return rollDetail(req);
            }
        });
        StubServer.route("/app/task/statrollbyuser.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return statByUser(req);
            }
        });
    }

    /** uuid, classid, 可选 rollsheetid: 班级的点名, 按时间从早到晚 */
    static JSONObject rolls(Req req) {
        req.user();
        SchoolClass clazz = classOf(req);
        String sheet = req.param("rollsheetid", "");
        JSONArray rolls = new JSONArray();
        for (RollCall roll : rollsOf(req.state, clazz)) {
            if (!sheet.isEmpty() && !sheet.equals(String.valueOf(roll.rollsheetId))) {
                continue;
            }
            JSONObject json = new JSONObject(true);
            json.put("roll_id", roll.rollId);
            json.put("nickname", nickname(req.state, roll.callerUuid));
            json.put("item_rollsheet_id", roll.rollsheetId);
            json.put("student_count", roll.details.size());
            json.put("attendance_count", roll.count(RollCall.ATTENDANCE));
            json.put("later_count", roll.count(RollCall.LATER));
            json.put("not_attendance_count", roll.count(RollCall.NOT_ATTENDANCE));
            json.put("roll_datetime", ScheduleArea.day(roll.rollDatetime));
            rolls.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("rolls", rolls);
        return json;
    }

    /** uuid, classid, rollid: 这次点名每个学生的结果 */
    static JSONObject rollDetail(Req req) {
        req.user();
        SchoolClass clazz = classOf(req);
        int rollId = req.intParam("rollid", 0);
        RollCall found = null;
        for (RollCall roll : rollsOf(req.state, clazz)) {
            if (roll.rollId == rollId) {
                found = roll;
            }
        }
        if (found == null) {
            throw new StubServer.Fail(404, "点名记录不存在");
        }
        JSONArray details = new JSONArray();
        for (RollCall.Entry entry : found.details) {
            JSONObject json = userJson(req.state, entry.uuid);
            json.put("roll_detail_id", entry.rollDetailId);
            json.put("is_attendance_code", entry.code);
            details.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("details", details);
        return json;
    }

    /** uuid, classid, 可选 rollsheetid: 班级每个学生的出勤、迟到、缺勤次数和每次的结果 */
    static JSONObject statByUser(Req req) {
        req.user();
        SchoolClass clazz = classOf(req);
        JSONArray users = new JSONArray();
        for (String member : clazz.memberUuids) {
            JSONObject json = userJson(req.state, member);
            int[] counts = new int[3];
            JSONArray rolls = new JSONArray();
            for (RollCall roll : rollsOf(req.state, clazz)) {
                RollCall.Entry entry = roll.entryOf(member);
                if (entry == null) {
                    continue;
                }
                if (RollCall.ATTENDANCE.equals(entry.code)) {
                    counts[0]++;
                } else if (RollCall.LATER.equals(entry.code)) {
                    counts[1]++;
                } else if (RollCall.NOT_ATTENDANCE.equals(entry.code)) {
                    counts[2]++;
                }
                JSONObject item = new JSONObject(true);
                item.put("roll_id", roll.rollId);
                item.put("item_rollsheet_id", roll.rollsheetId);
                item.put("nickname", nickname(req.state, roll.callerUuid));
                item.put("is_attendance_code", entry.code);
                item.put("roll_datetime", ScheduleArea.day(roll.rollDatetime));
                rolls.add(item);
            }
            json.put("attendance_count", counts[0]);
            json.put("later_count", counts[1]);
            json.put("not_attendance_count", counts[2]);
            json.put("rolls", rolls);
            users.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("user", users);
        return json;
    }

    /** classid 参数对应的班级; 没有时应答 404 */
    static SchoolClass classOf(Req req) {
        int classId = req.intParam("classid", 0);
        for (SchoolClass clazz : req.state.classes) {
            if (clazz.classId == classId) {
                return clazz;
            }
        }
        throw new StubServer.Fail(404, "班级不存在");
    }

    /** uuid, nickname 和 header25/50/75/100 (头像地址) */
    static JSONObject userJson(State state, String uuid) {
        Account account = state.userByUuid(uuid);
        String avatar = account == null ? Account.DEFAULT_AVATAR : account.userAvatar;
        JSONObject json = new JSONObject(true);
        json.put("uuid", uuid);
        json.put("nickname", nickname(state, uuid));
        json.put("header25", avatar);
        json.put("header50", avatar);
        json.put("header75", avatar);
        json.put("header100", avatar);
        return json;
    }

    static String nickname(State state, String uuid) {
        Account account = state.userByUuid(uuid);
        return account == null ? "" : account.userName;
    }

    private static List<RollCall> rollsOf(State state, SchoolClass clazz) {
        List<RollCall> list = new ArrayList<RollCall>();
        for (RollCall roll : state.rolls) {
            if (roll.classId == clazz.classId) {
                list.add(roll);
            }
        }
        Collections.sort(list, new Comparator<RollCall>() {
            public int compare(RollCall a, RollCall b) {
                return ScheduleArea.day(a.rollDatetime).compareTo(ScheduleArea.day(b.rollDatetime));
            }
        });
        return list;
    }
}
