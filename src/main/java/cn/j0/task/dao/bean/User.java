/*
 * Holds the signed-in user's profile, built from a login or registration JSON object by
 * userFormJSONObject and written to and read back from JSON by fastjson through its getters and
 * setters. Whether the user is a teacher is not stored but worked out from usertype on each call.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 当前登录用户。Session 用 fastjson 保存和读取，所以每个保存的属性都有 getter/setter。
 */
public class User {

    private String uuid;

    /**
     * 昵称
     */
    private String userName;

    /**
     * 登录名
     */
    private String loginName;

    /**
     * 头像地址
     */
    private String userAvatar;

    /**
     * 1 老师，2 学生
     */
    private int usertype;

    public User() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    /**
     * 由 usertype 得出，不单独保存（序列化时不写出 teacher 属性）
     */
    @JSONField(serialize = false)
    public boolean isTeacher() {
        // Only usertype 1 counts as a teacher, so a student (2), a missing key (0) or any other
        // value gives false.
        return usertype == 1;
    }

    /**
     * 从登录、注册接口的返回中读取用户
     */
    public static User userFormJSONObject(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        User user = new User();
        // No field is checked, so a key the server leaves out simply leaves that string field
        // null.
        user.setUuid(jobj.getString("uuid"));
        user.setUserName(jobj.getString("userName"));
        user.setLoginName(jobj.getString("loginName"));
        user.setUserAvatar(jobj.getString("userAvatar"));
        // getIntValue reads a missing or null usertype as 0, so that user is neither teacher (1)
        // nor student (2).
        user.setUsertype(jobj.getIntValue("usertype"));
        return user;
    }
}
