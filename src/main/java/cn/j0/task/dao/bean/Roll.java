/*
 * Parses roll-call and evaluation statistics from server JSON into lists of maps rather than bean
 * classes. The enum has a single constant, instance, which acts as a stateless singleton. Its
 * methods share no fields and can be called in any order. Every map key comes from MapKey, and
 * most constants serve as both the JSON field name and the key under which the parsed value is
 * stored. The four parsers that read an array return null when that array is missing or empty.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Roll {
	instance;

	public List<Object> commitRollFormJSONObject(JSONObject jobj) {
		List<Object> list = new ArrayList<Object>();
		return list;
	}

	/**
	 * Presizing the list with the array size avoids regrowth, and each element becomes one map of
	 * eight entries. Integer fields missing from the JSON are stored as 0 and string fields as
	 * null.
	 */
	public List<Map<String, Object>> getRollsFormJSONObject(JSONObject jobj) {
		List<Map<String, Object>> list = null;
		JSONArray jsonArray = jobj.getJSONArray(MapKey.ROLLS);
		if (jsonArray != null && jsonArray.size() != 0) {
			list = new ArrayList<Map<String, Object>>(jsonArray.size());
			for (Object object : jsonArray) {
				JSONObject jsonObject = (JSONObject) object;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(MapKey.ROLL_ID, jsonObject.getIntValue(MapKey.ROLL_ID));
				map.put(MapKey.NICK_NAME, jsonObject.getString(MapKey.NICK_NAME));
				map.put(MapKey.ITEM_ROLLSHEET_ID, jsonObject.getIntValue(MapKey.ITEM_ROLLSHEET_ID));
				map.put(MapKey.STUDENT_COUNT, jsonObject.getIntValue(MapKey.STUDENT_COUNT));
				map.put(MapKey.ATTENDANCE_COUNT, jsonObject.getIntValue(MapKey.ATTENDANCE_COUNT));
				map.put(MapKey.LATER_COUNT, jsonObject.getIntValue(MapKey.LATER_COUNT));
				map.put(MapKey.NOT_ATTENDANCE_COUNT, jsonObject.getIntValue(MapKey.NOT_ATTENDANCE_COUNT));
				map.put(MapKey.ROLL_DATETIME, jsonObject.getString(MapKey.ROLL_DATETIME));
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Reads the "details" array and builds one map per entry. The attendance value is kept as the
	 * raw string from the JSON, with no conversion.
	 */
	public List<Map<String, Object>> getRollDetailFormJSONObject(JSONObject jobj) {
		List<Map<String, Object>> list = null;
		JSONArray jsonArray = jobj.getJSONArray(MapKey.DETAILS);
		if (jsonArray != null && jsonArray.size() != 0) {
			list = new ArrayList<Map<String, Object>>(jsonArray.size());
			for (Object object : jsonArray) {
				JSONObject jsonObject = (JSONObject) object;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(MapKey.ROLL_DETAIL_ID, jsonObject.getIntValue(MapKey.ROLL_DETAIL_ID));
				map.put(MapKey.UUID, jsonObject.getString(MapKey.UUID));
				map.put(MapKey.NICK_NAME, jsonObject.getString(MapKey.NICK_NAME));
				map.put(MapKey.HEADER_25, jsonObject.getString(MapKey.HEADER_25));
				map.put(MapKey.HEADER_50, jsonObject.getString(MapKey.HEADER_50));
				map.put(MapKey.HEADER_75, jsonObject.getString(MapKey.HEADER_75));
				map.put(MapKey.HEADER_100, jsonObject.getString(MapKey.HEADER_100));
				map.put(MapKey.IS_ATTENDANCE_CODE, jsonObject.getString(MapKey.IS_ATTENDANCE_CODE));
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Each user map carries identity, four avatar URLs and three attendance counts, plus a ROLLS
	 * list of per-roll maps when the user has rolls. The literal key "user" is the same one the
	 * evaluation parser reads.
	 */
	public List<Map<String,Object>> statrollByUserFormJSONObject(JSONObject jobj){
		List<Map<String,Object>> list = null;
		JSONArray jsonArray = jobj.getJSONArray("user");
		if (jsonArray != null && jsonArray.size() != 0) {
			list = new ArrayList<Map<String,Object>>(jsonArray.size());
			for (Object object : jsonArray) {
				JSONObject jsonObject = (JSONObject) object;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(MapKey.UUID, jsonObject.getString(MapKey.UUID));
				map.put(MapKey.NICK_NAME, jsonObject.getString(MapKey.NICK_NAME));
				map.put(MapKey.HEADER_25, jsonObject.getString(MapKey.HEADER_25));
				map.put(MapKey.HEADER_50, jsonObject.getString(MapKey.HEADER_50));
				map.put(MapKey.HEADER_75, jsonObject.getString(MapKey.HEADER_75));
				map.put(MapKey.HEADER_100, jsonObject.getString(MapKey.HEADER_100));
				map.put(MapKey.ATTENDANCE_COUNT, jsonObject.getIntValue(MapKey.ATTENDANCE_COUNT));
				map.put(MapKey.LATER_COUNT, jsonObject.getIntValue(MapKey.LATER_COUNT));
				map.put(MapKey.NOT_ATTENDANCE_COUNT, jsonObject.getIntValue(MapKey.NOT_ATTENDANCE_COUNT));
				JSONArray rollArray = jsonObject.getJSONArray(MapKey.ROLLS);
				// When a user's "rolls" array is missing or empty, the ROLLS key is left out of
				// that user's map entirely, so map.get(MapKey.ROLLS) returns null. The evaluation
				// parser below always stores a list instead.
				if(rollArray != null && rollArray.size() != 0){
					List<Map<String, Object>> rollsList = new ArrayList<Map<String,Object>>();
					for (Object object2 : rollArray) {
						// Nested roll elements must also be JSON objects, or this cast throws
						// ClassCastException and the whole parse fails.
						JSONObject jsonObject2 = (JSONObject) object2;
						Map<String, Object> mapRoll = new HashMap<String, Object>();
						mapRoll.put(MapKey.ROLL_ID, jsonObject2.getIntValue(MapKey.ROLL_ID));
						mapRoll.put(MapKey.ITEM_ROLLSHEET_ID, jsonObject2.getIntValue(MapKey.ITEM_ROLLSHEET_ID));
						mapRoll.put(MapKey.NICK_NAME, jsonObject2.getString(MapKey.NICK_NAME));
						mapRoll.put(MapKey.IS_ATTENDANCE_CODE, jsonObject2.getString(MapKey.IS_ATTENDANCE_CODE));
						mapRoll.put(MapKey.ROLL_DATETIME, jsonObject2.getString(MapKey.ROLL_DATETIME));
						rollsList.add(mapRoll);
					}
					map.put(MapKey.ROLLS, rollsList);
				}
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Returns null when "user" is missing or empty. A user object without an "evals" array gets
	 * an empty EVALS list.
	 */
	public List<Map<String, Object>> statevalByUserFormJSONObject(JSONObject jobj){
		List<Map<String, Object>> list = null;
		JSONArray jsonArray = jobj.getJSONArray("user");
		if (jsonArray != null && jsonArray.size() != 0) {
			list = new ArrayList<Map<String,Object>>(jsonArray.size());
			for (Object object : jsonArray) {
				JSONObject jsonObject = (JSONObject) object;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(MapKey.UUID, jsonObject.getString(MapKey.UUID));
				map.put(MapKey.NICK_NAME, jsonObject.getString(MapKey.NICK_NAME));
				map.put(MapKey.HEADER_25, jsonObject.getString(MapKey.HEADER_25));
				map.put(MapKey.HEADER_50, jsonObject.getString(MapKey.HEADER_50));
				map.put(MapKey.HEADER_75, jsonObject.getString(MapKey.HEADER_75));
				map.put(MapKey.HEADER_100, jsonObject.getString(MapKey.HEADER_100));
				JSONArray evalArray = jsonObject.getJSONArray(MapKey.EVALS);
				if (evalArray == null) {
					evalArray = new JSONArray();
				}
				List<Map<String, Object>> evalList = new ArrayList<Map<String,Object>>();
				for (Object object2 : evalArray) {
					JSONObject jsonObject2 = (JSONObject) object2;
					Map<String,Object> mapEval = new HashMap<String, Object>();
					// Each evaluation map copies ten fields, using the same key names as the JSON
					// object it was read from.
					mapEval.put(MapKey.ITEM_EVALSHEET_ID, jsonObject2.getIntValue(MapKey.ITEM_EVALSHEET_ID));
					mapEval.put(MapKey.EVAL_MODEL_ID, jsonObject2.getIntValue(MapKey.EVAL_MODEL_ID));
					mapEval.put(MapKey.EVAL_TYPE, jsonObject2.getIntValue(MapKey.EVAL_TYPE));
					mapEval.put(MapKey.INDICATOR_ID, jsonObject2.getIntValue(MapKey.INDICATOR_ID));
					mapEval.put(MapKey.INDICATOR_NAME, jsonObject2.getString(MapKey.INDICATOR_NAME));
					mapEval.put(MapKey.INDICATOR_VALUE, jsonObject2.getIntValue(MapKey.INDICATOR_VALUE));
					mapEval.put(MapKey.IS_POSITIVE, jsonObject2.getIntValue(MapKey.IS_POSITIVE));
					// The evaluator id is read with getIntValue and stored as an Integer, not as a
					// string like the user UUID above.
					mapEval.put(MapKey.EVAL_UUID, jsonObject2.getIntValue(MapKey.EVAL_UUID));
					mapEval.put(MapKey.EVAL_NICKNAME, jsonObject2.getString(MapKey.EVAL_NICKNAME));
					mapEval.put(MapKey.CREATE_DATETIME, jsonObject2.getString(MapKey.CREATE_DATETIME));
					evalList.add(mapEval);
				}
				map.put(MapKey.EVALS, evalList);
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Key names shared by JSON lookup and the result maps. Changing a value changes both the field
	 * read from the server and the key that consumers must use to read the map.
	 */
	public static interface MapKey {
		public static final String ROLL_ID = "roll_id";
		public static final String NICK_NAME = "nickname";
		public static final String ITEM_ROLLSHEET_ID = "item_rollsheet_id";
		public static final String STUDENT_COUNT = "student_count";
		public static final String ATTENDANCE_COUNT = "attendance_count";
		public static final String LATER_COUNT = "later_count";
		public static final String NOT_ATTENDANCE_COUNT = "not_attendance_count";
		public static final String ROLL_DATETIME = "roll_datetime";
		public static final String ROLL_DETAIL_ID = "roll_detail_id";
		public static final String UUID = "uuid";
		public static final String HEADER_25 = "header25";
		public static final String HEADER_50 = "header50";
		public static final String HEADER_75 = "header75";
		public static final String HEADER_100 = "header100";
		public static final String IS_ATTENDANCE_CODE = "is_attendance_code";
		public static final String ROLLS = "rolls";
		public static final String EVALS = "evals";
		public static final String ATTENDANCE_STATE = "CXZT_001";
		public static final String LATER_STATE = "CXZT_002";
		public static final String NOT_ATTENDANCE_STATE = "CXZT_003";
		public static final String DETAILS = "details";
		public static final String ITEM_EVALSHEET_ID = "item_evalsheet_id";
		public static final String EVAL_MODEL_ID = "eval_model_id";
		public static final String EVAL_TYPE = "eval_type";
		public static final String INDICATOR_ID = "indicator_id";
		public static final String INDICATOR_NAME = "indicator_name";
		public static final String INDICATOR_VALUE = "indicator_value";
		public static final String EVAL_NICKNAME = "eval_nickname";
		public static final String IS_POSITIVE = "is_positive";
		public static final String EVAL_UUID = "eval_uuid";
		public static final String CREATE_DATETIME = "create_datetime";
	}
}
