/*
 * 服务器替身 (stand-in for the app's server): account endpoints — login, register,
 * avatar upload and nickname change, push client register/logout.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class AccountArea {

    public static void install() {
        StubServer.route("/app/basis/login.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return login(req);
            }
        });
        StubServer.route("/api2/task/register.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return register(req);
            }
        });
        StubServer.route("/app/basis/modifyavatar.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return modifyAvatar(req);
            }
        });
        StubServer.route("/app/basis/registerclient.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return registerClient(req);
            }
        });
        StubServer.route("/app/basis/logoutclient.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return logoutClient(req);
            }
        });
    }

    /** loginName (登录名、手机号或邮箱), password, 可选 bind */
    static JSONObject login(Req req) {
        String loginName = req.param("loginName", "");
        String password = req.param("password", "");
        if (loginName.trim().isEmpty() || password.isEmpty()) {
            return StubServer.fail(400, "用户名和密码不能为空");
        }
        Account user = req.state.userByLogin(loginName);
        if (user == null) {
            return StubServer.fail(401, "用户不存在");
        }
        if (!user.password.equals(password)) {
            return StubServer.fail(401, "用户名或密码错误");
        }
        JSONObject json = StubServer.ok();
        json.put("message", "登录成功");
        user.putInto(json);
        return json;
    }

    /** username, password, nickname, usertype (1 老师, 2 学生); 注册后直接登录 */
    static JSONObject register(Req req) {
        String userName = req.param("username", "").trim();
        String password = req.param("password", "");
        int usertype = req.intParam("usertype", 0);
        if (userName.isEmpty() || password.isEmpty()) {
            return StubServer.fail(400, "用户名和密码不能为空");
        }
        if (usertype != 1 && usertype != 2) {
            return StubServer.fail(400, "用户角色不正确");
        }
        if (req.state.userByLogin(userName) != null) {
            return StubServer.fail(409, "该用户名已被注册");
        }
        Account user = new Account();
        user.uuid = req.state.newUuid();
        user.loginName = userName;
        user.password = password;
        user.userName = req.param("nickname", userName);
        if (userName.contains("@")) {
            user.email = userName;
        } else {
            user.phone = userName;
        }
        // 每人自己的头像地址, 换头像时新图片就放在这里
        user.userAvatar = StubServer.BASE_URL + "/upload/avatar/" + user.uuid + ".png";
        req.state.placeholderImage(user.userAvatar);
        user.usertype = usertype;
        req.state.users.add(user);
        JSONObject json = StubServer.ok();
        json.put("message", "注册成功");
        user.putInto(json);
        return json;
    }

    /**
     * uuid (多段表单), 文件 avatar_img: 新头像放在用户原来的 userAvatar 地址上 (地址不变);
     * 没有文件而有 userName 时改昵称。应答带上用户字段。
     */
    static JSONObject modifyAvatar(Req req) {
        Account user = req.user();
        Req.Upload avatar = req.file("avatar_img");
        if (avatar != null) {
            if (avatar.bytes.length == 0) {
                return StubServer.fail(400, "头像图片为空");
            }
            req.state.putFile(user.userAvatar, avatar.contentType, avatar.bytes);
        } else {
            String userName = req.param("userName", "").trim();
            if (userName.isEmpty()) {
                return StubServer.fail(400, "缺少头像图片或昵称");
            }
            user.userName = userName;
        }
        JSONObject json = StubServer.ok();
        json.put("message", "修改成功");
        user.putInto(json);
        return json;
    }

    /** clientid, uuid: 把推送客户端登记到用户 */
    static JSONObject registerClient(Req req) {
        String clientId = req.need("clientid");
        Account user = req.user();
        if (!user.clientIds.contains(clientId)) {
            user.clientIds.add(clientId);
        }
        return StubServer.ok();
    }

    /** clientid, uuid: 删除用户登记的推送客户端 */
    static JSONObject logoutClient(Req req) {
        String clientId = req.need("clientid");
        Account user = req.user();
        user.clientIds.remove(clientId);
        return StubServer.ok();
    }
}
