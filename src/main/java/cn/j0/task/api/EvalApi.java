/*
 * Singleton wrapper for the evaluation endpoints: commitEval posts a form and statEvalByUser
 * issues a GET, both through BaseApi.
 */
package cn.j0.task.api;

import java.util.HashMap;
import java.util.Map;

public class EvalApi extends BaseApi {

    private EvalApi() {

    }

    /**
     * The instance is created lazily, the first time EvalApiHolder is touched; the JVM's class
     * initialization makes that creation thread-safe.
     */
    public static EvalApi getInstance() {
        return EvalApiHolder._evalApi;
    }

    /*
    提交评价表单
    类型：POST 请求
    参数：uuid、classid、evals、evalsheetid、evalmodelid
    */
    public void commitEval(String uuid, int classid, String evals, String evalsheetid,
                           int evalmodelid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid", uuid);
        bizData.put("classid", String.valueOf(classid));
        // evals is passed through as a single string value and sent form-encoded.
        bizData.put("evals",evals);
        bizData.put("evalsheetid", evalsheetid);
        bizData.put("evalmodelid", String.valueOf(evalmodelid));
        postFastJsonRequest("http://api.example/app/task/commiteval.html", callback,bizData);
    }

    /*
    获取个人评价结果表单
    接口类型：GET 请求
    参数说明：
    classid=班务 id
    evalsheetid=评价表单 id
    uuid
    */
    public void statEvalByUser(String uuid, int classid, String evalSheetId, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid", uuid);
        bizData.put("classid", String.valueOf(classid));
        // evalSheetId is sent under the lowercase key evalsheetid, the same key that commitEval
        // uses.
        bizData.put("evalsheetid", evalSheetId);
        getFastJsonRequest("http://api.example/app/task/statevalbyuser.html", callback,bizData);
    }

    private static class EvalApiHolder {
        private static final EvalApi _evalApi =  new EvalApi();
    }

}
