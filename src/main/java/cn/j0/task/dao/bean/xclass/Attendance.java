/*
 * One student's attendance record (in-class id, nickname, uuid). attendancesFormJSONObject turns a
 * JSON array into a list of these records.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Attendance {
    private int inclassId;
    private String nickname;
    private String uuid;

    public int getInclassId() {
        return inclassId;
    }

    public void setInclassId(int inclassId) {
        this.inclassId = inclassId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns null for a null or empty array, so callers must check for null before iterating.
     * Every element is cast to JSONObject. A missing inclass_id becomes 0.
     */
    public static List<Attendance> attendancesFormJSONObject(JSONArray jsonArray) {
        List<Attendance> attendanceList = null;
        if (null != jsonArray && !jsonArray.isEmpty()) {
            // Unlike the other list factories, this list is not presized, which affects only
            // capacity growth and not the result.
            attendanceList = new ArrayList<Attendance>();
            for (Object ob : jsonArray) {
                JSONObject a = (JSONObject) ob;
                Attendance attendance = new Attendance();
                attendance.setInclassId(a.getIntValue("inclass_id"));
                attendance.setNickname(a.getString("nickname"));
                attendance.setUuid(a.getString("uuid"));
                attendanceList.add(attendance);
            }
        }
        return attendanceList;
    }
}
