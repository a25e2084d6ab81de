/*
 * Wraps a server reply's status code and message; the static factory below is the only place that
 * writes either field.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class BaseResponse implements Serializable{
    protected int status;
    protected String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }


    /**
     * Returns null for a null object; a missing status reads as 0.
     */
    public static BaseResponse getBaseResponse(JSONObject ojb) {
        if (ojb == null) {
            return null;
        }
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.status = ojb.getIntValue("status");
        baseResponse.message = ojb.getString("message");

        return baseResponse;
    }
}
