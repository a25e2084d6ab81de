/*
 * Represents one image in a list parsed from a JSON array. The static factory creates one Imgs per
 * element and keeps the array order; it does not sort by the sequence field.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Imgs {
    private int screenNum;
    private int sequence;
    private String src;
    private int writingType;

    public int getScreenNum() {
        return screenNum;
    }

    public void setScreenNum(int screenNum) {
        this.screenNum = screenNum;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getWritingType() {
        return writingType;
    }

    public void setWritingType(int writingType) {
        this.writingType = writingType;
    }

    /**
     * Null or empty input gives null rather than an empty list. Every element must be a JSON
     * object, or the cast throws. An absent screen_num, sequence or writing_type reads as 0, and
     * an absent src reads as null.
     */
    public static List<Imgs> imgsFormJSONObject(JSONArray jsonArray) {
        List<Imgs> imgsList;
        if (jsonArray == null || jsonArray.isEmpty()) {
            imgsList = null;
        } else {
            imgsList = new ArrayList<>();
            for(Object item : jsonArray) {
                JSONObject g = (JSONObject) item;
                Imgs imgs = new Imgs();
                imgs.setScreenNum(g.getIntValue("screen_num"));
                imgs.setSequence(g.getIntValue("sequence"));
                imgs.setSrc(g.getString("src"));
                imgs.setWritingType(g.getIntValue("writing_type"));
                imgsList.add(imgs);
            }
        }
        return imgsList;
    }
}
