/*
 * Holds the class-start entry of a timeline: the class, grade and subject names, a nickname, a
 * file id and the start times. TimeLine builds it for entries whose type is start.
 * startClassFromJsonObject copies each snake_case key into the matching setter and computes
 * nothing.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONObject;

public class StartClass{
    private String className;
    private int fileId;
    private String gradeName;// 年级-学段名字
    private String nickname;
    /**
     * startDatetime and startSec come from two separate keys, start_datetime and start_sec, both
     * read as ints; neither is derived from the other here.
     */
    private int startDatetime;
    private int startSec;
    private String subjectName;// 学科名字
    private String type;
    private String xclassName;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getXclassName() {
        return xclassName;
    }

    public void setXclassName(String xclassName) {
        this.xclassName = xclassName;
    }

    /**
     * Returns null only when the object is null. An object missing some keys still produces an
     * instance, with 0 for a missing file_id, start_datetime or start_sec and null for any missing
     * string. For example, an object holding only class_name and type yields those two values and
     * defaults for all other fields.
     */
    public static StartClass startClassFromJsonObject(JSONObject jobj) {
        StartClass startClass;
        if (jobj == null) {
            startClass = null;
        } else {
            startClass = new StartClass();
            startClass.setClassName(jobj.getString("class_name"));
            startClass.setFileId(jobj.getIntValue("file_id"));
            startClass.setGradeName(jobj.getString("grade_name"));
            startClass.setNickname(jobj.getString("nickname"));
            startClass.setStartDatetime(jobj.getIntValue("start_datetime"));
            startClass.setStartSec(jobj.getIntValue("start_sec"));
            startClass.setSubjectName(jobj.getString("subject_name"));
            startClass.setType(jobj.getString("type"));
            startClass.setXclassName(jobj.getString("xclass_name"));
        }
        return startClass;
    }

}
