package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 教材（课程）：getworkbooks.json 返回的 "items" 数组中的一项
 * {
 * "item_id": "12",
 * "item_name": "人教版 七年级上册",
 * "contents": [ 章节，字段见 Chapter ]
 * }
 * Serializable, so it travels as the "course" extra between CourseActivity and
 * SelectWordActivity.
 */
public class Course implements Serializable {
    private String itemId;
    private String itemName;
    private List<Chapter> chapterList;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * Null when the course has no "contents".
     */
    public List<Chapter> getChapterList() {
        return chapterList;
    }

    /**
     * Returns an empty list, never null, when "items" is missing or empty. The chapters of each
     * course are read from its own "contents" by Chapter.chapterFormJSONObject.
     */
    public static List<Course> courseFormJSONObject(JSONObject jobj) {
        List<Course> courses = new ArrayList<Course>();
        JSONArray list = jobj.getJSONArray("items");
        if (list != null && list.size() != 0) {
            for (Object object : list) {
                JSONObject jsonObject = (JSONObject) object;
                Course course = new Course();
                course.itemId = jsonObject.getString("item_id");
                course.itemName = jsonObject.getString("item_name");
                course.chapterList = Chapter.chapterFormJSONObject(jsonObject);
                courses.add(course);
            }
        }
        return courses;
    }
}
