/*
 * Parses a list response whose tasks come from the "data" array through
 * Task.getTasksFromJsonArray, plus the inherited status and message. Returns null for a null
 * object.
 */
package cn.j0.task.dao.bean.task;

import cn.j0.task.dao.bean.BaseResponse;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class TaskListResponse extends BaseResponse {

    /**
     * data : [{...}]  作业列表，字段见 Task
     * message : 操作成功！
     * status : 1
     */

    private List<Task> tasks;

    public List<Task> getTasks() {
        return tasks;
    }

    public static TaskListResponse getTaskListResponseFromJsonObject(JSONObject object) {
        if (object == null) return null;

        TaskListResponse response = new TaskListResponse();
        // tasks is null, not an empty list, when "data" is missing or empty.
        response.tasks = Task.getTasksFromJsonArray(object.getJSONArray("data"));
        response.status = object.getIntValue("status");
        response.message = object.getString("message");
        return response;
    }

}
