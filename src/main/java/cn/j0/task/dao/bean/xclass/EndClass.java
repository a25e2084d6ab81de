/*
 * Summary sent when a class ends: a start time, a type string, and integer fields for absent,
 * late, exam, examMic, record, task and writing. endClassFromJsonObject builds it from one JSON
 * object without any nested parsing.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONObject;

public class EndClass {
    private int absent;
    private int exam;
    private int examMic;
    private int late;
    private int record;
    private int startDatetime;
    private int startSec;
    private int task;
    private String type;
    private int writing;

    public int getAbsent() {
        return absent;
    }

    public void setAbsent(int absent) {
        this.absent = absent;
    }

    public int getExam() {
        return exam;
    }

    public void setExam(int exam) {
        this.exam = exam;
    }

    public int getExamMic() {
        return examMic;
    }

    public void setExamMic(int examMic) {
        this.examMic = examMic;
    }

    public int getLate() {
        return late;
    }

    public void setLate(int late) {
        this.late = late;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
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

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWriting() {
        return writing;
    }

    public void setWriting(int writing) {
        this.writing = writing;
    }

    /**
     * Returns null only for a null object. Every key maps to one field, and absent integer keys
     * read as 0 through getIntValue. A missing field therefore looks the same as a real zero. The
     * key "examMic" is camelCase while the time keys use snake_case, so each key must match the
     * server's exact spelling.
     */
    public static EndClass endClassFromJsonObject(JSONObject jobj) {
        EndClass endClass = null;
        if (null != jobj) {
            endClass = new EndClass();
            endClass.setAbsent(jobj.getIntValue("absent"));
            endClass.setExam(jobj.getIntValue("exam"));
            endClass.setExamMic(jobj.getIntValue("examMic"));
            endClass.setLate(jobj.getIntValue("late"));
            endClass.setRecord(jobj.getIntValue("record"));
            endClass.setStartDatetime(jobj.getIntValue("start_datetime"));
            endClass.setStartSec(jobj.getIntValue("start_sec"));
            endClass.setTask(jobj.getIntValue("task"));
            // type is the only string field here and stays null when the key is absent, so a
            // caller comparing it should not dereference it blindly.
            endClass.setType(jobj.getString("type"));
            endClass.setWriting(jobj.getIntValue("writing"));
        }
        return endClass;
    }
}
