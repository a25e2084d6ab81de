/*
 * Turns an evaluation response into a list of plain maps, one per user, keyed by the string
 * constants in EvalMapKey. The enum has the single constant instance, through which the parser is
 * called as a singleton. It holds no fields, so calls keep no state between them. Each user map
 * carries identity and avatar strings and, when present, a nested list of evaluation maps under
 * EvalMapKey.EVALS.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public enum Eval {

    instance;

    /**
     * For the constants the parser uses, each value is both the JSON field name read from the
     * response and the map key callers look up. Changing a constant therefore changes both at
     * once.
     */
    public interface EvalMapKey {
        String CREATE_DATETIME = "create_datetime";
        String EVALS = "evals";
        String EVAL_MODEL_ID = "eval_model_id";
        String EVAL_NICKNAME = "eval_nickname";
        String EVAL_TYPE = "eval_type";
        String EVAL_UUID = "eval_uuid";
        String HEADER_100 = "header100";
        String HEADER_25 = "header25";
        String HEADER_50 = "header50";
        String HEADER_75 = "header75";
        String INDICATOR_ID = "indicator_id";
        String INDICATOR_NAME = "indicator_name";
        String INDICATOR_VALUE = "indicator_value";
        String IS_POSITIVE = "is_positive";
        String ITEM_EVALSHEET_ID = "item_evalsheet_id";
        String LATER_COUNT = "later_count";
        String NICK_NAME = "nickname";
        String NOT_ATTENDANCE_COUNT = "not_attendance_count";
        String USER = "user";
        String UUID = "uuid";
    }

    /**
     * Reads the "user" array from jobj. A missing or empty array returns null rather than an empty
     * list, so callers must null-check. Every element is cast to JSONObject. String values come
     * from getString and are null for absent keys. eval_type and is_positive come from getIntValue
     * and are stored boxed as Integer, defaulting to 0 when absent, so a 0 cannot be told apart
     * from a missing key.
     */
    public List<Map<String, Object>> getEvalsFormJSONObject(JSONObject jobj) {
        JSONArray users = jobj.getJSONArray("user");
        List<Map<String, Object>> list;
        if (users != null && users.size() != 0) {
            // Presized to the number of users, since exactly one map is added per element.
            list = new ArrayList<Map<String, Object>>(users.size());
            Iterator iterator = users.iterator();

            while (iterator.hasNext()) {
                JSONObject g = (JSONObject) iterator.next();
                Map<String, Object> map = new HashMap<String, Object>();

                map.put(EvalMapKey.UUID, g.getString(EvalMapKey.UUID));
                map.put(EvalMapKey.NICK_NAME, g.getString(EvalMapKey.NICK_NAME));
                map.put(EvalMapKey.HEADER_25, g.getString(EvalMapKey.HEADER_25));
                map.put(EvalMapKey.HEADER_50, g.getString(EvalMapKey.HEADER_50));
                map.put(EvalMapKey.HEADER_75, g.getString(EvalMapKey.HEADER_75));
                map.put(EvalMapKey.HEADER_100, g.getString(EvalMapKey.HEADER_100));

                JSONArray evals = g.getJSONArray("evals");
                // The EVALS key is put only when the user's "evals" array exists and has at least
                // one element. Otherwise the user map has no EVALS entry at all, and
                // map.get(EVALS) returns null rather than an empty list.
                if (evals != null && evals.size() != 0) {
                    Iterator evalIter = evals.iterator();
                    List<Map<String, Object>> evalsList = new ArrayList<Map<String, Object>>();
                    while (evalIter.hasNext()) {
                        JSONObject evalJson = (JSONObject) evalIter.next();
                        Map<String, Object> evalMap = new HashMap<String, Object>();
                        evalMap.put(EvalMapKey.ITEM_EVALSHEET_ID,
                                evalJson.getString(EvalMapKey.ITEM_EVALSHEET_ID));
                        evalMap.put(EvalMapKey.EVAL_MODEL_ID,
                                evalJson.getString(EvalMapKey.EVAL_MODEL_ID));
                        evalMap.put(EvalMapKey.EVAL_TYPE,
                                evalJson.getIntValue(EvalMapKey.EVAL_TYPE));
                        evalMap.put(EvalMapKey.INDICATOR_ID,
                                evalJson.getString(EvalMapKey.INDICATOR_ID));
                        evalMap.put(EvalMapKey.INDICATOR_NAME,
                                evalJson.getString(EvalMapKey.INDICATOR_NAME));
                        evalMap.put(EvalMapKey.INDICATOR_VALUE,
                                evalJson.getString(EvalMapKey.INDICATOR_VALUE));
                        evalMap.put(EvalMapKey.IS_POSITIVE,
                                evalJson.getIntValue(EvalMapKey.IS_POSITIVE));
                        evalMap.put(EvalMapKey.EVAL_UUID,
                                evalJson.getString(EvalMapKey.EVAL_UUID));
                        evalMap.put(EvalMapKey.EVAL_NICKNAME,
                                evalJson.getString(EvalMapKey.EVAL_NICKNAME));
                        evalMap.put(EvalMapKey.CREATE_DATETIME,
                                evalJson.getString(EvalMapKey.CREATE_DATETIME));
                        evalsList.add(evalMap);
                    }
                    map.put(EvalMapKey.EVALS, evalsList);
                }
                list.add(map);
            }
        } else {
            list = null;
        }
        return list;
    }
}
