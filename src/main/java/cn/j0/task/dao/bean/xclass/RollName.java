/*
 * Holds one roll-call timeline entry: three attendance lists plus its id, start times and type.
 * rollNameFromJsonObject reads the absent, attend and late arrays of the same entry and passes
 * each to the Attendance list factory. It then copies the scalar keys directly.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class RollName {
    private List<Attendance> absentList;
    private List<Attendance> attendList;
    private List<Attendance> lateList;
    private int rollId;
    private int startDatetime;
    private int startSec;
    private String type;

    public List<Attendance> getAbsentList() {
        return absentList;
    }

    public void setAbsentList(List<Attendance> absentList) {
        this.absentList = absentList;
    }

    public List<Attendance> getAttendList() {
        return attendList;
    }

    public void setAttendList(List<Attendance> attendList) {
        this.attendList = attendList;
    }

    public List<Attendance> getLateList() {
        return lateList;
    }

    public void setLateList(List<Attendance> lateList) {
        this.lateList = lateList;
    }

    public int getRollId() {
        return rollId;
    }

    public void setRollId(int rollId) {
        this.rollId = rollId;
    }

    public int getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(int startDatetime) {
        this.startDatetime = startDatetime;
    }

    public int getStartSec() {
        return startSec;
    }

    public void setStartSec(int startSec) {
        this.startSec = startSec;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null only for null input. The three lists are parsed independently, so an entry with
     * only an attend array still gets its rollId and start times. Missing numeric keys read as 0
     * and a missing type reads as null. For example, an object holding only roll_id 7 gives rollId
     * 7, startSec 0 and a null type.
     */
    public static RollName rollNameFromJsonObject(JSONObject jobj) {
        RollName rollName;
        if (jobj == null) {
            rollName = null;
        } else {
            rollName = new RollName();
            rollName.setAbsentList(Attendance.attendancesFormJSONObject(jobj.getJSONArray("absent")));
            rollName.setAttendList(Attendance.attendancesFormJSONObject(jobj.getJSONArray("attend")));
            rollName.setLateList(Attendance.attendancesFormJSONObject(jobj.getJSONArray("late")));
            rollName.setRollId(jobj.getIntValue("roll_id"));
            rollName.setStartDatetime(jobj.getIntValue("start_datetime"));
            rollName.setStartSec(jobj.getIntValue("start_sec"));
            rollName.setType(jobj.getString("type"));
        }
        return rollName;
    }
}
