package cn.j0.task.api;

import java.util.HashMap;
import java.util.Map;

public class RollApi extends BaseApi {

    private RollApi() {

    }

    public static RollApi getInstance() {
        return RollApiHolder._rollApi;
    }

    /*
    提交考勤结果

    接口类型：POST 请求

    参数说明：

    uuid=用户 id
    rollid=考勤 id
    classid= 班级 id
    rollsheetid= 考勤表 id
    detail= 考勤具体数据
    rolldatetime=该条考勤记录统计的日期
    */
    public void commitRoll(String uuid, String rollid, String classid,
                           String rollsheetid, String detail, String rolldatetime,
                           FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid",uuid);
        bizData.put("rollid", rollid);
        bizData.put("classid", classid);
        bizData.put("rollsheetid", rollsheetid);
        bizData.put("detail", detail);
        bizData.put("rolldatetime",rolldatetime);
        postFastJsonRequest("http://api.example/app/task/commitroll.html", callback, bizData);
    }

    /*
    批量获取考勤汇总信息

    接口类型：GET 请求

    参数说明：

    uuid=用户 id
    classid= 班级 id
    rollsheetid= 考勤表 id
    */
    public void getRolls(String uuid, String classid, String rollsheetid,
                         FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid", uuid);
        bizData.put("classid",classid);
        bizData.put("rollsheetid", rollsheetid);
        getFastJsonRequest("http://api.example/app/task/getrolls.html", callback, bizData);

    }

    /*
    获取考勤详细表单

    接口类型：GET 请求

    参数说明：

    uuid=用户 id
    classid= 班级 id
    rollid= 考勤ID
     */
    public void getRollDetail(String uuid, String classid, int rollid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid", uuid);
        bizData.put("classid", classid);
        bizData.put("rollid", String.valueOf(rollid));
        getFastJsonRequest("http://api.example/app/task/getrolldetail.html", callback, bizData);
    }

    /*
    获取学生个人考勤结果

    接口类型：GET 请求

    参数说明：

    uuid 用户 id
    classid= 班级 id
    rollsheetid= 考勤表 id
    */
    public void statRollByUser(String uuid, String classid, String rollsheetid,
                               FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid", uuid);
        bizData.put("classid", classid);
        bizData.put("rollsheetid", rollsheetid);
        getFastJsonRequest("http://api.example/app/task/statrollbyuser.html", callback, bizData);
    }

    private static class RollApiHolder{
        private static final RollApi _rollApi = new RollApi();

    }
}
