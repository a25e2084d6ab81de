package cn.j0.task.dao.bean.clazz;

import cn.j0.task.dao.bean.BaseResponse;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ClazzListResponse extends BaseResponse {

    /**
     * data : [{...}]  班级列表，字段见 Clazz
     * message : 操作成功！
     * status : 200
     */

    private List<Clazz> clazzs;

    public List<Clazz> getClazzs() {
        return clazzs;
    }

    /**
     * Returns null for a null object. Classes come from the "data" key and are null, not empty,
     * when that array is missing or empty.
     */
    public static ClazzListResponse getClassesResponseFromJsonObject(JSONObject object) {
        if (object == null) return null;

        ClazzListResponse response = new ClazzListResponse();
        response.clazzs = Clazz.getClazzsFromJsonArray(object.getJSONArray("data"));
        response.status = object.getIntValue("status");
        response.message = object.getString("message");
        return response;
    }

}
