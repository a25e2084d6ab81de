/*
 * Maps a fastjson response holding an "xclasses" array into a list of XClass beans, one per array
 * element. Each bean carries four counters, start and end datetimes kept as raw strings, a
 * nickname, a numeric id, a name and a cover URL. xClassesFormJSONObject is the only builder and
 * fills every field through the setters below.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class XClass {
    private int countClick;
    private int countExam;
    private int countGrab;
    private int countRecord;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    private String coverUrl;

    private String endDatetime;
    private String nickname;
    private String startDatetime;
    private int xclassId;
    private String xclassName;

    public String getXclassName() {
        return xclassName;
    }

    public void setXclassName(String xclassName) {
        this.xclassName = xclassName;
    }


    public int getXclassId() {
        return xclassId;
    }

    public void setXclassId(int xclassId) {
        this.xclassId = xclassId;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public int getCountRecord() {
        return countRecord;
    }

    public void setCountRecord(int countRecord) {
        this.countRecord = countRecord;
    }

    public int getCountGrab() {
        return countGrab;
    }

    public void setCountGrab(int countGrab) {
        this.countGrab = countGrab;
    }

    public int getCountExam() {
        return countExam;
    }

    public void setCountExam(int countExam) {
        this.countExam = countExam;
    }

    public int getCountClick() {
        return countClick;
    }

    public void setCountClick(int countClick) {
        this.countClick = countClick;
    }

    /**
     * Returns null, not an empty list, when "xclasses" is absent or has no elements, so callers
     * must null-check the result. The argument itself must be non-null, because getJSONArray is
     * called on it first.
     */
    public static List<XClass> xClassesFormJSONObject(JSONObject jobj) {
        JSONArray list = jobj.getJSONArray("xclasses");
        if (list == null || list.size() == 0) {
            return null;
        }
        List<XClass> xClasses = new ArrayList<>();
        // The result keeps the order of the JSON array.
        for (Object aList : list) {
            // Each element is cast to JSONObject, so the array must hold objects; a number or
            // string element would throw ClassCastException here.
            JSONObject x = (JSONObject) aList;
            XClass xClass = new XClass();
            // getIntValue yields 0 for a missing count or id key, while getString leaves absent
            // text fields such as end_datetime or cover_url null.
            xClass.setCountClick(x.getIntValue("count_click"));
            xClass.setCountExam(x.getIntValue("count_exam"));
            xClass.setCountGrab(x.getIntValue("count_grab"));
            xClass.setCountRecord(x.getIntValue("count_record"));
            xClass.setEndDatetime(x.getString("end_datetime"));
            xClass.setNickname(x.getString("nickname"));
            xClass.setStartDatetime(x.getString("start_datetime"));
            xClass.setXclassId(x.getIntValue("xclass_id"));
            xClass.setXclassName(x.getString("xclass_name"));
            xClass.setCoverUrl(x.getString("cover_url"));
            xClasses.add(xClass);
        }
        return xClasses;
    }
}
