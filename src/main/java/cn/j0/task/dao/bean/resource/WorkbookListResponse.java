/*
 * Wraps a workbook-list service reply. The "data" array becomes the workbook list through
 * Workbook.getWorkbooksFromJsonArray, and "status" and "message" fill the fields inherited from
 * BaseResponse.
 */
package cn.j0.task.dao.bean.resource;

import cn.j0.task.dao.bean.BaseResponse;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * {@link Workbook} 列表的服务返回实体类
 */

public class WorkbookListResponse extends BaseResponse {
    private List<Workbook> workbooks;

    public List<Workbook> getWorkbooks() {
        return workbooks;
    }

    /**
     * A null object gives null. A missing or empty "data" array leaves getWorkbooks() returning
     * null, and a missing "status" reads as 0.
     */
    public static WorkbookListResponse getWorkbooksResponseFromJsonObject(JSONObject jsonObject) {
        WorkbookListResponse workbooksResponse = null;
        if (jsonObject != null) {
            workbooksResponse = new WorkbookListResponse();
            workbooksResponse.workbooks = Workbook.getWorkbooksFromJsonArray(jsonObject.getJSONArray("data"));
            workbooksResponse.status = jsonObject.getIntValue("status");
            workbooksResponse.message = jsonObject.getString("message");
        }
        return workbooksResponse;
    }
}
