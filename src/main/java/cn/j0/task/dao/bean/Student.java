/*
 * Maps the "students" array of a JSON response to Student beans, one per entry. Each bean also
 * takes the class_id read from the enclosing object, so every student in one call shares the same
 * classId.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 *    "students": [
...
{
"nickname": "...",
"student_uuid": "...",
"user_name": "..."
}
...
],
 */
public class Student {
    private String nickName;
    private String studentUuid;
    private String userName;
    /**
     * Not present in each student entry; filled from the parent object's class_id.
     */
    private int classId;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getStudentUuid() {
        return studentUuid;
    }

    public void setStudentUuid(String studentUuid) {
        this.studentUuid = studentUuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * Returns null when "students" is missing or empty. Each element must be a JSON object, or the
     * cast throws.
     */
    public static List<Student> studentFormJSONObject(JSONObject jobj) {
        List<Student> studentList = null;
        JSONArray list = jobj.getJSONArray("students");

        if (list != null && list.size() != 0) {
            studentList = new ArrayList<>();
            for (Object o : list) {
                JSONObject g = (JSONObject) o;
                Student student = new Student();

                student.setNickName(g.getString("nickname"));
                student.setStudentUuid(g.getString("student_uuid"));
                student.setUserName(g.getString("user_name"));
                // Reads from jobj, the outer object, not from g. A missing class_id gives 0 for
                // every student.
                student.setClassId(jobj.getIntValue("class_id"));
                studentList.add(student);
            }
        }
        return studentList;
    }
}
