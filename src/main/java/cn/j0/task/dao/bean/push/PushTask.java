/*
 * Models a new-task push message with a group id and name. The notification builder reads the
 * payload directly and does not create a PushTask.
 */
package cn.j0.task.dao.bean.push;

import com.alibaba.fastjson.JSONObject;

public class PushTask {
	private int _groupId;
	private String _groupName;
	/**
	 * Defaults to PushType.task, the tag that separates these from comment pushes.
	 */
	private String _type = PushType.task;
	private int _sId;
	private long _receiveDate;

	public int getGroupId() {
		return _groupId;
	}

	public void setGroupId(int i) {
		this._groupId = i;
	}

	public String getGroupName() {
		return _groupName;
	}

	public void setGroupName(String str) {
		this._groupName = str;
	}
	
	public String getType() {
		return _type;
	}
	
	public void setType(String str) {
		this._type = str;
	}
	
	public int getSId() {
		return _sId;
	}
	
	public void setSId(int i) {
		this._sId = i;
	}
	
	public long getReceiveDate() {
		return _receiveDate;
	}
	
	public void setReceiveDate(long l) {
		this._receiveDate = l;
	}
	
	/**
	 * Reads only top-level "group_id" and "group_name"; a missing id becomes 0. _sId and
	 * _receiveDate stay 0.
	 */
	public static PushTask pushTaskFormJSONObject(JSONObject jobj) {
		PushTask pushTask = new PushTask();
		pushTask.setGroupId(jobj.getIntValue("group_id"));
		pushTask.setGroupName(jobj.getString("group_name"));
		return pushTask;
	}
	
	/**
	 * 从推送信息中获取推送通知信息
	 * @param jobj
	 * @return String[]
	 */
	public static String[] getNotificationInfo(JSONObject jobj) {
		// Returns three entries, one more than PushComment's pair: the fixed title "新作业", the
		// payload's "message", and "task_id" read as a string. Any absent key gives a null entry.
		String[] str = {"新作业", jobj.getString("message"),jobj.getString("task_id")};
		return str;
	}
}
