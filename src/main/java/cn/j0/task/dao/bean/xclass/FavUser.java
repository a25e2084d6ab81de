/*
 * Turns a JSON array of user entries into FavUser objects, one per element in array order, held
 * through plain getters and setters.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavUser implements Serializable {
    private String header25;
    private String nickname;
    private int userId;
    private String uuid;

    public String getHeader25() {
        return header25;
    }

    public void setHeader25(String header25) {
        this.header25 = header25;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns null, not an empty list, for a null or empty array, so callers must check for null
     * before iterating. Each element must be a JSON object or the cast throws ClassCastException
     * and no list is returned. A missing user_id becomes 0 and a missing string becomes null. For
     * example, a two-element array gives a list of size 2.
     */
    public static List<FavUser> favUserJSONObject(JSONArray jsonArray) {
        List<FavUser> favUsers;
        if (jsonArray == null || jsonArray.isEmpty()) {
            favUsers = null;
        } else {
            favUsers = new ArrayList<>();
            for(Object item : jsonArray) {
                JSONObject w = (JSONObject) item;
                FavUser favUser = new FavUser();
                favUser.setHeader25(w.getString("HEADER_25"));
                favUser.setNickname(w.getString("nickname"));
                favUser.setUserId(w.getIntValue("user_id"));
                favUser.setUuid(w.getString("uuid"));
                favUsers.add(favUser);
            }
        }
        return favUsers;
    }




}
