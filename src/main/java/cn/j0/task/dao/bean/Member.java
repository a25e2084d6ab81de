/*
 * Holds one group member and parses a response's "members" array into a list of them. The parser
 * fills uuid, nick_name, header_url, join_date and the two int flags from keys of the same name,
 * and sets state to one fixed code. It never sets evalVaule or title, so these remain null on
 * parsed members.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Member implements Serializable {

    private String uuid;

    private String nick_name;

    private String header_url;

    private String join_date;

    /**
     * Filled with getIntValue, so an absent is_admin key reads as 0; is_creator is handled the
     * same way.
     */
    private int is_admin;

    private int is_creator;

    /**
     * The parser sets this to the same constant code for every member and ignores any state value
     * in the JSON; other values can come only from setState.
     */
    private String state;

    private String evalVaule;

    private String title;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getHeader_url() {
        return header_url;
    }

    public void setHeader_url(String header_url) {
        this.header_url = header_url;
    }

    public String getJoin_date() {
        return join_date;
    }

    public void setJoin_date(String join_date) {
        this.join_date = join_date;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getIs_creator() {
        return is_creator;
    }

    public void setIs_creator(int is_creator) {
        this.is_creator = is_creator;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEvalVaule() {
        return evalVaule;
    }

    public void setEvalVaule(String evalVaule) {
        this.evalVaule = evalVaule;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null, not an empty list, when "members" is missing or empty, so callers must check
     * for null. jobj must be non-null, and each element is cast to JSONObject. The list keeps the
     * order of the JSON array.
     */
    public static List<Member> memberListFormJSONObject(JSONObject jobj) {
        JSONArray jsonArray = jobj.getJSONArray("members");
        List<Member> list;
        if (jsonArray == null) {
            list = null;
        } else if (jsonArray.size() == 0) {
            list = null;
        } else {
            Member member;
            JSONObject jsonObject;
            list = new ArrayList<Member>();
            for (Object object : jsonArray) {
                jsonObject = (JSONObject) object;
                member = new Member();
                member.setUuid(jsonObject.getString("uuid"));
                member.setNick_name(jsonObject.getString("nick_name"));
                member.setHeader_url(jsonObject.getString("header_url"));
                member.setJoin_date(jsonObject.getString("join_date"));
                member.setIs_admin(jsonObject.getIntValue("is_admin"));
                member.setIs_creator(jsonObject.getIntValue("is_creator"));
                member.setState("CXZT_001");
                list.add(member);
            }
        }
        return list;
    }
}
