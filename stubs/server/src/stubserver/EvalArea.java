/*
 * 服务器替身 (stand-in for the app's server): evaluations (点评) of a class — every student's
 * evaluations by indicator, as the evaluation sheet reads them.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class EvalArea {

    public static void install() {
        StubServer.route("/app/task/statevalbyuser.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return statByUser(req);
            }
        });
    }

    /** uuid, classid, 可选 evalsheetid: 班级每个学生的点评 */
    static JSONObject statByUser(Req req) {
        req.user();
        SchoolClass clazz = RollArea.classOf(req);
        String sheet = req.param("evalsheetid", "");
        JSONArray users = new JSONArray();
        for (String member : clazz.memberUuids) {
            JSONObject json = RollArea.userJson(req.state, member);
            JSONArray evals = new JSONArray();
            for (EvalRecord eval : req.state.evals) {
                if (eval.classId != clazz.classId || !eval.uuid.equals(member)
                        || !sheet.isEmpty() && !sheet.equals(String.valueOf(eval.evalsheetId))) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.put("item_evalsheet_id", eval.evalsheetId);
                item.put("eval_model_id", eval.evalModelId);
                item.put("eval_type", eval.evalType);
                item.put("indicator_id", eval.indicatorId);
                item.put("indicator_name", eval.indicatorName);
                item.put("indicator_value", eval.indicatorValue);
                item.put("is_positive", eval.isPositive);
                item.put("eval_uuid", eval.evalUuid);
                item.put("eval_nickname", RollArea.nickname(req.state, eval.evalUuid));
                item.put("create_datetime", ScheduleArea.day(eval.createDatetime));
                evals.add(item);
            }
            json.put("evals", evals);
            users.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("user", users);
        return json;
    }
}
