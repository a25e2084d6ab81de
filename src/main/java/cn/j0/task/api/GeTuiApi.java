/*
 * Eagerly created singleton that registers or removes a client id for a user, each time as a form
 * POST through BaseApi.
 */
package cn.j0.task.api;

import java.util.HashMap;
import java.util.Map;

public class GeTuiApi extends BaseApi {

    private static final GeTuiApi _geTuiApi = new GeTuiApi();

    private GeTuiApi() {

    }

    public static GeTuiApi getInstance() {
        return _geTuiApi;
    }

    /*
    向服务器注册客户端
    类型：POST 请求
    接口参数：
    clientid=客户端 id
    uuid=当前登录系统的用户 id
    */
    public void registerClient(String clientId, String userUuid, FastJsonCallback callback) {
        // Both values are sent as form fields named clientid and uuid.
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("clientid", clientId);
        bizData.put("uuid", userUuid);
        postFastJsonRequest("http://api.example/app/basis/registerclient.json", callback, bizData);
    }

    /*
    删除用户注册的客户端
    类型：POST 请求
    接口参数：
    clientid=客户端 id
    uuid=当前注册用户 id
    */
    public void logoutClient(String clientId, String userUuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<String, String>();
        bizData.put("clientid", clientId);
        bizData.put("uuid", userUuid);
        // Takes the same parameters as registerClient; only the endpoint differs.
        postFastJsonRequest("http://api.example/app/basis/logoutclient.json", callback, bizData);
    }

}
