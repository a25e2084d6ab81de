/*
 * 服务器替身 (stand-in for the app's server): account endpoints — login, register,
 * push client register/logout.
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
        user.userAvatar = Account.DEFAULT_AVATAR;
        user.usertype = usertype;
        req.state.users.add(user);
        JSONObject json = StubServer.ok();
        json.put("message", "注册成功");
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
