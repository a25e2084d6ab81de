/*
 * Parses a detail response holding one Attachment from the "attachment" key and one Task from the
 * "task" key, with status and message set on the inherited BaseResponse fields. Returns null for a
 * null object, and task is null when the "task" key is absent.
 */
package cn.j0.task.dao.bean.task;

import cn.j0.task.dao.bean.BaseResponse;

import com.alibaba.fastjson.JSONObject;

/**
 * 扫描类作业详情：附件与作业
 */
public class TaskDetailResponse extends BaseResponse {
    private Attachment attachment;
    private Task task;

    public Attachment getAttachment() {
        return attachment;
    }

    public Task getTask() {
        return task;
    }

    public static TaskDetailResponse getScannedTaskDetailResponseFromJsonObject(JSONObject object) {
        if (object == null) return null;

        TaskDetailResponse response = new TaskDetailResponse();
        response.attachment = Attachment.getAttachmentFromJsonObject(object.getJSONObject("attachment"));
        response.message = object.getString("message");
        response.status = object.getIntValue("status");
        response.task = Task.getTaskFromJsonObject(object.getJSONObject("task"));
        return response;
    }
}
