/*
 * Models one chapter category node with its level, sequence and parent id, and parses a list of
 * them from the "contents" array of a fastjson reply.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable{
    private int sysCategoryId;
    private String sysCategoryName;
    private int level;
    private int sequence;
    private int parentSysCategoryId;

    public int getSysCategoryId() {
        return sysCategoryId;
    }

    public void setSysCategoryId(int sysCategoryId) {
        this.sysCategoryId = sysCategoryId;
    }

    public String getSysCategoryName() {
        return sysCategoryName;
    }

    public void setSysCategoryName(String sysCategoryName) {
        this.sysCategoryName = sysCategoryName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getParentSysCategoryId() {
        return parentSysCategoryId;
    }

    public void setParentSysCategoryId(int parentSysCategoryId) {
        this.parentSysCategoryId = parentSysCategoryId;
    }

    /**
     * Returns null, not an empty list, when "contents" is missing or empty, so callers must check
     * for null; ojb itself must be non-null.
     */
    public static List<Chapter> chapterFormJSONObject(JSONObject ojb) {
        JSONArray jsonArray = ojb.getJSONArray("contents");
        List<Chapter> chapterList = null;
        if(jsonArray != null && jsonArray.size() != 0){

            chapterList = new ArrayList<Chapter>();

            for(Object jsonObj:jsonArray){

                // The parameter is reused as the loop variable once the array has been read; each
                // element must be a JSONObject or the cast throws.
                ojb = (JSONObject) jsonObj;

                Chapter chapter = new Chapter();

                // Missing integer keys read as 0 through getIntValue, so a chapter with no parent
                // key gets parent id 0.
                chapter.setSysCategoryId(ojb.getIntValue("sys_category_id"));
                chapter.setSysCategoryName(ojb.getString("sys_category_name"));
                chapter.setLevel(ojb.getIntValue("level"));
                chapter.setSequence(ojb.getIntValue("sequence"));
                chapter.setParentSysCategoryId(ojb.getIntValue("parent_sys_category_id"));

                chapterList.add(chapter);
            }

        }
        return chapterList;
    }
}
