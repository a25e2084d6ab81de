/*
 * Builds class records from server JSON: getClazzsFromJsonArray passes each array element through
 * getClazzFromJsonObject, and the records are Serializable. Only classId and className have
 * setters; the other fields are set only by the parser.
 */
package cn.j0.task.dao.bean.clazz;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级。classId 是字符串(服务器的班级编号)，classCode 是加入班级时输入的班级号。
 * 缺少的键在数字上读作 0，在文字上读作 null。
 */
public class Clazz implements Serializable {

    private String classId;
    private String className;
    private String classCode;
    private String classCover;
    /**
     * 创建日期，以 yyyy-MM-dd 开头，例如 "2016-03-01 08:30:00"
     */
    private String createDate;
    private int numStu;// 学生人数
    private int numTch;// 老师人数

    public Clazz() {
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getClassCover() {
        return classCover;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getNumStu() {
        return numStu;
    }

    public int getNumTch() {
        return numTch;
    }

    /**
     * A null object gives null.
     */
    public static Clazz getClazzFromJsonObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        Clazz clazz = new Clazz();
        clazz.classId = object.getString("classId");
        clazz.className = object.getString("className");
        clazz.classCode = object.getString("classCode");
        clazz.classCover = object.getString("classCover");
        // Kept as the server's string; nothing here parses or checks the date.
        clazz.createDate = object.getString("createDate");
        // A missing or null count reads as 0, so a class without numStu shows zero students
        // instead of failing.
        clazz.numStu = object.getIntValue("numStu");
        clazz.numTch = object.getIntValue("numTch");
        return clazz;
    }

    /**
     * A null or empty array gives null, like Task.getTasksFromJsonArray.
     */
    static List<Clazz> getClazzsFromJsonArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }
        // The list is presized to the array length. Each element must be a JSON object or the cast
        // throws ClassCastException, and a null element becomes a null entry because
        // getClazzFromJsonObject returns null for it.
        List<Clazz> clazzs = new ArrayList<>(jsonArray.size());
        for (Object o : jsonArray) {
            clazzs.add(getClazzFromJsonObject((JSONObject) o));
        }
        return clazzs;
    }
}
