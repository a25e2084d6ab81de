/*
 * Parses the "records" array of a server response into PointHistory objects, one per element,
 * copying six fields from each. pointType is stored as the raw int from the JSON, with no mapping
 * or validation against the TYPE_ constants.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PointHistory {
	public static final int TYPE_XCLASS = 1;
	public static final int TYPE_ASSING_TASK = 2;
	public static final int TYPE_MICRO = 3;
	public static final int TYPE_MARK_WRONG = 4;
	public static final int TYPE_CLOCKIN = 5;
	public static final int TYPE_SHARE_XCLASS = 6;
	
	
	private String createDatetime;

	private String memo;

	private int pointHistoryId;

	private int pointType;

	private int pointValue;

	private int state;

	public String getCreateDatetime() {
		return this.createDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}

	public String getMemo() {
		return this.memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getPointHistoryId() {
		return this.pointHistoryId;
	}

	public void setPointHistoryId(int pointHistoryId) {
		this.pointHistoryId = pointHistoryId;
	}

	public int getPointType() {
		return this.pointType;
	}

	public void setPointType(int pointType) {
		this.pointType = pointType;
	}

	public int getPointValue() {
		return this.pointValue;
	}

	public void setPointValue(int pointValue) {
		this.pointValue = pointValue;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns null rather than an empty list when "records" is missing or empty, so callers must
	 * check for null before iterating. A missing numeric key becomes 0 and a missing string key
	 * becomes null.
	 */
	public static List<PointHistory> pointHistoryListFormJSONObject(JSONObject jobj) {
		List<PointHistory> list = null;
		JSONArray jsonArray = jobj.getJSONArray("records");
		if (jsonArray != null && jsonArray.size() != 0) {
			list = new ArrayList<PointHistory>();
			for (Object object : jsonArray) {
				// Each element must be a JSON object; otherwise the cast throws ClassCastException
				// and no list is returned.
				JSONObject jsonObject = (JSONObject) object;
				PointHistory pointHistory = new PointHistory();
				pointHistory.setCreateDatetime(jsonObject.getString("createDatetime"));
				pointHistory.setMemo(jsonObject.getString("memo"));
				pointHistory.setPointHistoryId(jsonObject.getIntValue("pointHistoryId"));
				pointHistory.setPointType(jsonObject.getIntValue("pointType"));
				pointHistory.setPointValue(jsonObject.getIntValue("pointValue"));
				pointHistory.setState(jsonObject.getIntValue("state"));
				list.add(pointHistory);
			}
		}
		return list;
	}

}
