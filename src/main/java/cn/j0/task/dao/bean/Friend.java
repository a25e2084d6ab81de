/*
 * Holds one friend's user id, display name and four avatar strings, and parses the "friends" array
 * of a response into a list of them. Every field is filled by getString, so any absent key leaves
 * its field null.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Friend {

    private String userId;

    /**
     * Filled from the JSON key nickname, not from a key named user name.
     */
    private String userName;

    private String head25;

    private String head50;

    private String head75;

    private String head100;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHead25() {
        return head25;
    }

    public void setHead25(String head25) {
        this.head25 = head25;
    }

    public String getHead50() {
        return head50;
    }

    public void setHead50(String head50) {
        this.head50 = head50;
    }

    public String getHead75() {
        return head75;
    }

    public void setHead75(String head75) {
        this.head75 = head75;
    }

    public String getHead100() {
        return head100;
    }

    public void setHead100(String head100) {
        this.head100 = head100;
    }

    /**
     * Returns null rather than an empty list when "friends" is missing or has no elements, so
     * callers must handle null. Otherwise the list keeps the JSON order, and every element must be
     * a JSON object to pass the cast.
     */
    public static List<Friend> friendFormJSONObject(JSONObject jobj) {
        JSONArray jsonArray = jobj.getJSONArray("friends");
        List<Friend> list;
        if (jsonArray == null) {
            list = null;
        } else if (jsonArray.size() == 0) {
            list = null;
        } else {
            Friend friend;
            JSONObject f;
            list = new ArrayList<Friend>();
            for (Object object : jsonArray) {
                f = (JSONObject) object;
                friend = new Friend();
                friend.setUserId(f.getString("user_id"));
                friend.setUserName(f.getString("nickname"));
                friend.setHead25(f.getString("header25"));
                friend.setHead50(f.getString("header50"));
                friend.setHead75(f.getString("header75"));
                friend.setHead100(f.getString("header100"));
                list.add(friend);
            }
        }
        return list;
    }

}
