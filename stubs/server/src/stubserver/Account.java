/*
 * 服务器替身 (stand-in for the app's server): a user account (usertype 1 teacher, 2 student).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Account {

    public static final String DEFAULT_AVATAR = StubServer.BASE_URL + "/upload/avatar/default.png";

    public String uuid;
    public String loginName;
    public String password;
    public String userName;
    public String phone;
    public String email;
    public String userAvatar;
    public int usertype;
    /** 推送客户端 id (registerclient / logoutclient) */
    public List<String> clientIds = new ArrayList<String>();

    /** 登录和注册应答里的用户字段 */
    public void putInto(JSONObject json) {
        json.put("uuid", uuid);
        json.put("userName", userName);
        json.put("loginName", loginName);
        json.put("userAvatar", userAvatar);
        json.put("usertype", usertype);
    }
}
