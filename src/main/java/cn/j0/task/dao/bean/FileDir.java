/*
 * Holds a class category id and name pair, and parses the "dirs" array of a response into a list
 * of them. A missing or empty array gives an empty list, never null, so callers can iterate the
 * result directly. A missing class_category_id becomes 0 and a missing name stays null.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileDir implements Serializable {

    private int classCategoryId;

    private String classCategoryName;

    public int getClassCategoryId() {
        return classCategoryId;
    }

    public void setClassCategoryId(int classCategoryId) {
        this.classCategoryId = classCategoryId;
    }

    public String getClassCategoryName() {
        return classCategoryName;
    }

    public void setClassCategoryName(String classCategoryName) {
        this.classCategoryName = classCategoryName;
    }

    public static List<FileDir> fileDirsFormJSONObject(JSONObject jobj) {
        List<FileDir> fileDirs = new ArrayList<FileDir>();
        JSONArray list = jobj.getJSONArray("dirs");
        if (list == null) {
            return fileDirs;
        }
        if (list.size() == 0) {
            return fileDirs;
        }
        // Each element is cast to JSONObject, so the array must contain only objects.
        Iterator iter = list.iterator();
        JSONObject jo;
        FileDir dir;
        while (iter.hasNext()) {
            jo = (JSONObject) iter.next();
            dir = new FileDir();
            dir.setClassCategoryId(jo.getIntValue("class_category_id"));
            dir.setClassCategoryName(jo.getString("class_category_name"));
            fileDirs.add(dir);
        }
        return fileDirs;
    }

}
