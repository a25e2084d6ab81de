/*
 * Bean for one class task read from a fastjson object: commit and non-commit counts, a start
 * datetime and start second, task content, remark, id and type. xclassTaskFromJsonObject is the
 * single factory and maps each snake_case JSON key straight onto the matching setter.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONObject;

public class XclassTask {
    /**
     * Filled from "num_commit" and "num_uncommit"; nothing here checks the two counts against each
     * other or against any total.
     */
    private int numCommit;
    private int numUncommit;
    /**
     * An int field, filled by getIntValue from "start_datetime"; Writing reads the same key into a
     * long.
     */
    private int startDatetime;
    private int startSec;
    private String taskContent;
    private String remark;
    private int taskId;
    private String type;

    public int getNumCommit() {
        return numCommit;
    }

    public void setNumCommit(int numCommit) {
        this.numCommit = numCommit;
    }

    public int getNumUncommit() {
        return numUncommit;
    }

    public void setNumUncommit(int numUncommit) {
        this.numUncommit = numUncommit;
    }

    public int getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(int startDatetime) {
        this.startDatetime = startDatetime;
    }

    public int getStartSec() {
        return startSec;
    }

    public void setStartSec(int startSec) {
        this.startSec = startSec;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null input gives null. For a present object, missing numeric keys become 0 and missing text
     * keys such as remark or task_content become null, so a task id of 0 can mean the key was
     * absent.
     */
    public static XclassTask xclassTaskFromJsonObject(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        XclassTask xclassTask = new XclassTask();
        xclassTask.setNumCommit(jobj.getIntValue("num_commit"));
        xclassTask.setNumUncommit(jobj.getIntValue("num_uncommit"));
        xclassTask.setStartDatetime(jobj.getIntValue("start_datetime"));
        xclassTask.setStartSec(jobj.getIntValue("start_sec"));
        xclassTask.setTaskContent(jobj.getString("task_content"));
        xclassTask.setRemark(jobj.getString("remark"));
        xclassTask.setTaskId(jobj.getIntValue("task_id"));
        xclassTask.setType(jobj.getString("type"));
        return xclassTask;
    }
}
