/*
 * Holds one writing record parsed from a fastjson object: its image list, a start timestamp, a
 * start second and a type string. writingFromJsonObject builds it, handing the "imgs" array to
 * Imgs.imgsFormJSONObject and reading the other fields by their snake_case keys.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class Writing {
    private List<Imgs> imgsList;
    private long startDatetime;
    private int startSec;
    private String type;

    public List<Imgs> getImgsList() {
        return imgsList;
    }

    public void setImgsList(List<Imgs> imgsList) {
        this.imgsList = imgsList;
    }

    public long getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(long startDatetime) {
        this.startDatetime = startDatetime;
    }

    public int getStartSec() {
        return startSec;
    }

    public void setStartSec(int startSec) {
        this.startSec = startSec;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null for a null input. For a present object, a missing "start_datetime" or
     * "start_sec" becomes 0 through getLongValue and getIntValue, and a missing "type" stays null.
     */
    public static Writing writingFromJsonObject(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        Writing writing = new Writing();
        writing.setImgsList(Imgs.imgsFormJSONObject(jobj.getJSONArray("imgs")));
        writing.setStartDatetime(jobj.getLongValue("start_datetime"));
        writing.setStartSec(jobj.getIntValue("start_sec"));
        writing.setType(jobj.getString("type"));
        return writing;
    }
}
