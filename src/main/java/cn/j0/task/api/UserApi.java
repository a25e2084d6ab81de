/*
 * Eagerly created singleton for account calls: login, registration, avatar and nickname updates
 * post to the server, listing friends is a GET, and inviting friends is a POST. Parameter maps are
 * built either with the RequestParams builder chain or with plain HashMaps.
 */
package cn.j0.task.api;

import cn.j0.task.utils.StringUtil;
import cn.j0.task.utils.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserApi extends BaseApi {

    private static final UserApi _userApi = new UserApi();

    private UserApi() {

    }

    public static UserApi getInstance() {
        return _userApi;
    }

    /**
     * 登录
     * @param cid 绑定参数（bind），为空时不传
     * @param loginName 登录名
     * @param password 密码
     */
    public void login(String cid, String loginName, String password, FastJsonCallback callback) {
        Map<String, String> bizData = null;
        // When StringUtil.isEmpty(cid) is true, the bind field is left out entirely rather than
        // sent empty.
        if (StringUtil.isEmpty(cid)) {
            bizData = RequestParams.create().put("loginName",loginName)
                    .put("password",password).get();
        } else {
            bizData = RequestParams.create().put("bind",cid).put("loginName", loginName)
                    .put("password",password).get();
        }
        postFastJsonRequest("http://api.example/app/basis/login.json", callback, bizData);
    }

    /**
     * 注册
     * @param userName 用户名
     * @param password 密码
     * @param nickName 昵称
     * @param userType 用户角色id
     */
    public void register(String userName, String password, String nickName, int userType, FastJsonCallback callback) {
        // userType is sent as its decimal string, e.g. 2 becomes "2".
        Map<String, String> bizData = RequestParams.create().put("username",userName).put("password",password)
                .put("nickname",nickName).put("usertype", String.valueOf(userType)).get();
        postFastJsonRequest("http://api.example/api2/task/register.json", callback, bizData);
    }

    /**
     *post multipartrequest
     *avatar_img：文件的key
     * @param uuid 用户uuid
     * @param imgFile 要上传的头像照片文件
     * @param callback
     */
    public void modifyavatar(String uuid, File imgFile, FastJsonCallback callback) {
        // The image is the only part, under the key avatar_img; uuid is carried in the URL and
        // bizData is null, so no text fields are added.
        Map<String, File> fileData = new HashMap<>();
        fileData.put("avatar_img", imgFile);
        postMultipartRequest("http://api.example/app/basis/modifyavatar.json?uuid="+uuid, fileData, callback, null);
    }


    /**
     * 修改昵称接口，传入一个昵称
     * @param nickName 新昵称
     * @param userUuid 用户uuid
     */
    public void modifyNickName(String nickName,String userUuid,FastJsonCallback callback){
        // The new nickname is sent under the key userName, together with uuid, as multipart text
        // fields with no files.
        Map<String,String> bizData = new HashMap<String, String>(2);
        bizData.put("userName",nickName);
        bizData.put("uuid",userUuid);
        postMultipartRequest("http://api.example/app/basis/modifyavatar.json", null, callback, bizData);
    }

    /**
     * 获取好友列表
     */
    public void getFriends(String uuid, int classId, FastJsonCallback callback) {
        // classId goes into the GET query as its decimal string.
        Map<String, String> bizData = RequestParams.create().put("uuid", uuid).put("classid", String.valueOf(classId)).get();
        getFastJsonRequest("http://api.example/app/task/getfriends.html", callback, bizData);
    }

    /**
     * 邀请好友
     * @param uuid 当前用户的uuid
     * @param friends 好友ID
     * @param classId 班务id
     */
    public void inviteFriends(String uuid, String friends, int classId, FastJsonCallback callback) {
        // friends is passed through as one string under friend_ids, so the caller must format the
        // id list itself.
        Map<String, String> bizData = RequestParams.create().put("uuid", uuid).put("friend_ids", friends)
                .put("classid", String.valueOf(classId)).get();
        postFastJsonRequest("http://api.example/app/task/invitefriends.html", callback, bizData);
    }


}
