/*
 * Turns a grading-result JSON object into a response with two Check lists, one from the "checked"
 * array and one from the "uncheck" array, plus the status and message fields it inherits from
 * BaseResponse. Instances come only from the static factory, which returns null for a null object.
 */
package cn.j0.task.dao.bean.task;

import cn.j0.task.dao.bean.BaseResponse;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 阅卷结果：
 * 1、已批改完成的列表
 * 2、未批改完成的列表
 */
public class CheckResultResponse extends BaseResponse {

    /**
     * checked : []
     * status : 1
     * message : "操作成功！"
     * uncheck : []
     */

    private List<Check> checkeds;
    private List<Check> unchecks;

    public List<Check> getCheckeds() {
        return checkeds;
    }

    public List<Check> getUnchecks() {
        return unchecks;
    }

    public static CheckResultResponse getCheckResultResponseFromJsonObject(JSONObject object) {
        if (object == null) return null;

        CheckResultResponse response = new CheckResultResponse();
        // The JSON keys are singular ("checked", "uncheck") while the fields are plural.
        response.checkeds = Check.getChecksFromJsonArray(object.getJSONArray("checked"));
        response.status = object.getIntValue("status");
        response.message = object.getString("message");
        response.unchecks = Check.getChecksFromJsonArray(object.getJSONArray("uncheck"));
        return response;
    }
}
