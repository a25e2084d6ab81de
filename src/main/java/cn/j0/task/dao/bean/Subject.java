/*
 * Builds Subject lists two ways. One is the fixed nine-entry list with ids from array position;
 * the other reads camelCase keys from a JSON array supplied by the caller.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目。创建班级时可选的科目是固定的(getSubjects())；错题本的统计里的科目来自服务器
 * (getSubjects(JSONArray))。
 */
public class Subject {

    private static final String[] SUBJECT_NAMES = {
            "语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治"
    };

    private int subjectId;
    private String subjectName;

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * 所有科目，subjectId 依次为 1 到 9(英语为 3)。每次返回一个新的列表。
     */
    public static List<Subject> getSubjects() {
        List<Subject> subjects = new ArrayList<>(SUBJECT_NAMES.length);
        for (int i = 0; i < SUBJECT_NAMES.length; i++) {
            Subject subject = new Subject();
            // Index plus one, so "英语" at index 2 gets subjectId 3.
            subject.subjectId = i + 1;
            subject.subjectName = SUBJECT_NAMES[i];
            subjects.add(subject);
        }
        return subjects;
    }

    /**
     * A null array gives null. A missing subjectId reads as 0 and a missing subjectName as null.
     */
    public static List<Subject> getSubjects(JSONArray jsonArray) {
        // Only null gives null; an empty array gives an empty list, so callers must handle both.
        if (jsonArray == null) {
            return null;
        }
        List<Subject> subjects = new ArrayList<>(jsonArray.size());
        for (Object o : jsonArray) {
            JSONObject object = (JSONObject) o;
            Subject subject = new Subject();
            // getIntValue reads "subjectId" as a primitive int.
            subject.subjectId = object.getIntValue("subjectId");
            subject.subjectName = object.getString("subjectName");
            subjects.add(subject);
        }
        return subjects;
    }
}
