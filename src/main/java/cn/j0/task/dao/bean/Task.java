/*
 * Holds one task as listed for the user and builds Tasks from three JSON shapes: a "tasks" array,
 * a wrapper with a single "task" object, and a bare task-detail object. The first two read the
 * same keys and derive titleString from whether due_datetime is empty. The detail parser sets no
 * titleString and no newUpdate, and fills the two status fields from differently named keys.
 * Missing numeric keys read as 0 and missing string keys as null throughout.
 */
package cn.j0.task.dao.bean;

import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Task implements Serializable {

	private int classId;
	private String className;
	private int commitStatus;
	private int committedCount;
	/**
	 * Both date-times keep the reply's raw strings unparsed; an empty or null due date selects the
	 * "不限时间" (no time limit) title in the list parsers.
	 */
	private String createDateTime;
	private String dueDateTime;
	private int isExecutor;
	private int isManager;
	private int newUpdate;
	private int readCount;
	private String remark;
	private String taskContent;
	private int taskId;
	private int taskStatus;
	private String taskType;
	private String titleString;//记录title内容，在哪一个section下面
	
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getCommitStatus() {
		return commitStatus;
	}
	public void setCommitStatus(int commitStatus) {
		this.commitStatus = commitStatus;
	}
	public int getCommittedCount() {
		return committedCount;
	}
	public void setCommittedCount(int committedCount) {
		this.committedCount = committedCount;
	}
	public String getCreateDateTime() {
		return createDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}
	public String getDueDateTime() {
		return dueDateTime;
	}
	public void setDueDateTime(String dueDateTime) {
		this.dueDateTime = dueDateTime;
	}
	public int getIsExecutor() {
		return isExecutor;
	}
	public void setIsExecutor(int isExecutor) {
		this.isExecutor = isExecutor;
	}
	public int getIsManager() {
		return isManager;
	}
	public void setIsManager(int isManager) {
		this.isManager = isManager;
	}
	public int getNewUpdate() {
		return newUpdate;
	}
	public void setNewUpdate(int newUpdate) {
		this.newUpdate = newUpdate;
	}
	public int getReadCount() {
		return readCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTaskContent() {
		return taskContent;
	}
	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getTaskStatus() {
		return taskStatus;
	}
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getTitleString() {
		return titleString;
	}
	public void setTitleString(String txtTitleString) {
		this.titleString = txtTitleString;
	}
	
	/**
	 * Never returns null: if "tasks" is absent the list is simply empty, unlike the Group parsers,
	 * which return null. Each element must be a JSON object or the cast throws ClassCastException.
	 */
	public static List<Task> taskFromJSONObject(JSONObject jobj){
		JSONArray list = jobj.getJSONArray("tasks");
		List<Task> taskList = new ArrayList<Task>();
		if(list!=null){
			for (Object obj : list) {
				JSONObject jo = (JSONObject)obj;
				Task t = new Task();
				t.setClassId(jo.getIntValue("class_id"));
				t.setClassName(jo.getString("class_name"));
				t.setCommitStatus(jo.getIntValue("commit_status"));
				t.setCommittedCount(jo.getIntValue("committed_count"));
				t.setCreateDateTime(jo.getString("create_datetime"));
				t.setDueDateTime(jo.getString("due_datetime"));
				t.setIsExecutor(jo.getIntValue("is_executor"));
				t.setIsManager(jo.getIntValue("is_manager"));
				t.setNewUpdate(jo.getIntValue("new_update"));
				t.setReadCount(jo.getIntValue("read_count"));
				t.setRemark(jo.getString("remark"));
				t.setTaskContent(jo.getString("task_content"));
				t.setTaskId(jo.getIntValue("task_id"));
				t.setTaskStatus(jo.getIntValue("task_status"));
				t.setTaskType(jo.getString("task_type"));
				
				// The title is the section label: a due date that StringUtil judges empty gives
				// "不限时间" (no time limit), and anything else gives "近期截止" (due soon).
				if(StringUtil.isEmpty(t.getDueDateTime())){
					t.setTitleString("不限时间");
				}else{
					t.setTitleString("近期截止");
				}
				
				taskList.add(t);
			}
		}
		return taskList;
	}
	
	/**
	 * Reads the same keys as taskFromJSONObject, but from a single object under "task". It returns
	 * null when that key is absent, so callers must null-check.
	 */
	public static Task newTaskFromJSONObject(JSONObject jobj){
		Task task = null;
		JSONObject jo = jobj.getJSONObject("task");
		if(jo!=null){
			task = new Task();
			task.setClassId(jo.getIntValue("class_id"));
			task.setClassName(jo.getString("class_name"));
			task.setCommitStatus(jo.getIntValue("commit_status"));
			task.setCommittedCount(jo.getIntValue("committed_count"));
			task.setCreateDateTime(jo.getString("create_datetime"));
			task.setDueDateTime(jo.getString("due_datetime"));
			task.setIsExecutor(jo.getIntValue("is_executor"));
			task.setIsManager(jo.getIntValue("is_manager"));
			task.setNewUpdate(jo.getIntValue("new_update"));
			task.setReadCount(jo.getIntValue("read_count"));
			task.setRemark(jo.getString("remark"));
			task.setTaskContent(jo.getString("task_content"));
			task.setTaskId(jo.getIntValue("task_id"));
			task.setTaskStatus(jo.getIntValue("task_status"));
			task.setTaskType(jo.getString("task_type"));
			
			// The same title rule as the list parser, so a Task built here lands in the same
			// section as its listed copy.
			if(StringUtil.isEmpty(task.getDueDateTime())){
				task.setTitleString("不限时间");
			}else{
				task.setTitleString("近期截止");
			}
		}
		return task;
	}
	
	/**
	 * Takes the task object itself rather than a wrapper; a null argument returns null. It does
	 * not read new_update and sets no titleString, so they stay 0 and null.
	 */
	public static Task taskFromTaskDetailJSONObject(JSONObject jo){
		Task task = null;
		if(jo!=null){
			task = new Task();
			task.setClassId(jo.getIntValue("class_id"));
			task.setClassName(jo.getString("class_name"));
			task.setCommittedCount(jo.getIntValue("committed_count"));
			task.setCreateDateTime(jo.getString("create_datetime"));
			task.setDueDateTime(jo.getString("due_datetime"));
			task.setIsExecutor(jo.getIntValue("is_executor"));
			task.setIsManager(jo.getIntValue("is_manager"));
			task.setReadCount(jo.getIntValue("read_count"));
			task.setRemark(jo.getString("remark"));
			task.setTaskContent(jo.getString("task_content"));
			task.setTaskId(jo.getIntValue("task_id"));
			// The mapping differs from the other two parsers: "from_task_status" fills taskStatus
			// and "task_status" fills commitStatus. Code that compares a detail Task with a listed
			// one must allow for this.
			task.setTaskStatus(jo.getIntValue("from_task_status"));
			task.setCommitStatus(jo.getIntValue("task_status"));
			task.setTaskType(jo.getString("task_type"));
		}
		return task;
	}
	
}
