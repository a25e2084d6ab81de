/*
 * Holds one exam-source entry (id, display name and exam count) and builds a list of them from a
 * JSON array. NoteInfo.getNoteInfo passes its "examFroms" array here.
 */
package cn.j0.task.dao.bean.wrong.noteinfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ExamFrom {
    private int examCount;
    private String examFromId;
    private String examFromName;

    public int getExamCount() {
        return examCount;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

    public String getExamFromId() {
        return examFromId;
    }

    public void setExamFromId(String examFromId) {
        this.examFromId = examFromId;
    }

    public String getExamFromName() {
        return examFromName;
    }

    public void setExamFromName(String examFromName) {
        this.examFromName = examFromName;
    }

    /**
     * Returns null rather than an empty list when the array is null or has no elements, so callers
     * must check for null. Every element must be a JSONObject or the cast throws
     * ClassCastException. A missing examCount becomes 0 through getIntValue, while a missing id or
     * name stays null.
     */
    public static List<ExamFrom> getExamFroms(JSONArray jsonArray) {
        List<ExamFrom> examFroms = null;
        if (null != jsonArray && !jsonArray.isEmpty()) {
            // The list is presized to the array length because exactly one ExamFrom is added per
            // element.
            examFroms = new ArrayList<ExamFrom>(jsonArray.size());
            for (Object obj : jsonArray) {
                JSONObject jobj = (JSONObject) obj;
                ExamFrom examFrom = new ExamFrom();
                examFrom.setExamCount(jobj.getIntValue("examCount"));
                examFrom.setExamFromId(jobj.getString("examFromId"));
                examFrom.setExamFromName(jobj.getString("examFromName"));
                examFroms.add(examFrom);
            }
        }
        return examFroms;
    }
}
