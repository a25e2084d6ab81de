/*
 * Holds one entry of a grab list. The static factory maps each array element's snake_case keys
 * onto the five fields and keeps the elements in array order.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Grab {
    /**
     * The datetime values are stored as plain ints, read by getIntValue, so an absent key leaves 0
     * rather than null.
     */
    private int grabDatetime;
    private int grabStatus;
    private String nickname;
    private int raisehandDatetime;
    private String uuid;

    public int getGrabDatetime() {
        return grabDatetime;
    }

    public void setGrabDatetime(int grabDatetime) {
        this.grabDatetime = grabDatetime;
    }

    public int getGrabStatus() {
        return grabStatus;
    }

    public void setGrabStatus(int grabStatus) {
        this.grabStatus = grabStatus;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRaisehandDatetime() {
        return raisehandDatetime;
    }

    public void setRaisehandDatetime(int raisehandDatetime) {
        this.raisehandDatetime = raisehandDatetime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * A null or empty array yields null rather than an empty list. Each element is cast to
     * JSONObject, so a non-object element throws ClassCastException and aborts the whole list.
     * Missing numeric keys become 0 and missing strings null. For example, an element holding only
     * uuid gives grab_status 0, raisehand_datetime 0 and a null nickname.
     */
    public static List<Grab> grabFormJSONObject(JSONArray jsonArray) {
        List<Grab> grabList;
        if (jsonArray == null || jsonArray.isEmpty()) {
            grabList = null;
        } else {
            grabList = new ArrayList<>();
            for(Object item : jsonArray) {
                JSONObject g = (JSONObject) item;
                Grab grab = new Grab();
                grab.setGrabDatetime(g.getIntValue("grab_datetime"));
                grab.setGrabStatus(g.getIntValue("grab_status"));
                grab.setNickname(g.getString("nickname"));
                grab.setRaisehandDatetime(g.getIntValue("raisehand_datetime"));
                grab.setUuid(g.getString("uuid"));
                grabList.add(grab);
            }
        }
        return grabList;
    }


}
