/*
 * Holds one exam entry as plain int and string fields, and parses the "exams" array of a response
 * into a list of them. Each element's snake_case keys map one to one onto the fields. The int
 * fields use getIntValue, so an absent key becomes 0, while stem uses getString and stays null
 * when absent.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class Exam {

    private int displayType;

    private int examSequence;

    private int examType;

    private int favoriteCount;

    private int inNotebook;

    private int itemExamId;

    /**
     * Read from parent_id; since absent ints become 0, a 0 here may mean the key was missing.
     */
    private int parentId;

    private String stem;

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getExamSequence() {
        return examSequence;
    }

    public void setExamSequence(int examSequence) {
        this.examSequence = examSequence;
    }

    public int getExamType() {
        return examType;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getInNotebook() {
        return inNotebook;
    }

    public void setInNotebook(int inNotebook) {
        this.inNotebook = inNotebook;
    }

    public int getItemExamId() {
        return itemExamId;
    }

    public void setItemExamId(int itemExamId) {
        this.itemExamId = itemExamId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    /**
     * Returns null, not an empty list, both when "exams" is missing and when it is empty, so
     * callers must check for null before iterating. Only a non-empty array produces a list, and
     * its order follows the JSON array. jobj must be non-null, and every element must be a JSON
     * object because each is cast to JSONObject.
     */
    public static ArrayList<Exam> examsFormJSONObject(JSONObject jobj) {
        JSONArray jsonArray = jobj.getJSONArray("exams");
        ArrayList<Exam> list;
        if (jsonArray == null) {
            list = null;
        } else if (jsonArray.size() == 0) {
            list = null;
        } else {
            Exam exam;
            JSONObject e;
            list = new ArrayList<Exam>();
            for (Object object : jsonArray) {
                e = (JSONObject) object;
                exam = new Exam();
                exam.setDisplayType(e.getIntValue("display_type"));
                exam.setExamSequence(e.getIntValue("exam_sequence"));
                exam.setExamType(e.getIntValue("exam_type"));
                exam.setFavoriteCount(e.getIntValue("favorite_count"));
                exam.setInNotebook(e.getIntValue("in_notebook"));
                exam.setItemExamId(e.getIntValue("item_exam_id"));
                exam.setParentId(e.getIntValue("parent_id"));
                exam.setStem(e.getString("stem"));
                list.add(exam);
            }
        }
        return list;
    }
}
