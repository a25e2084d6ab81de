/*
 * Parses the "replies" array of a server response into ReplyMember objects, copying nine
 * snake-case JSON fields into camel-case properties. titleString is not read from the JSON. The
 * parser derives it from readFlag as a display label. The result is a new list that is empty
 * rather than null when "replies" is absent.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReplyMember {
	private String committedDatetime;

	private int committedFlag;

	private int haveCommitContent;

	private String headerUrl;

	private String name;

	private int newUpdate;

	private String readDatetime;

	private int readFlag;

	private String uuid;
	
	private String titleString;

	public String getCommittedDatetime() {
		return this.committedDatetime;
	}

	public void setCommittedDatetime(String committedDatetime) {
		this.committedDatetime = committedDatetime;
	}

	public int getCommittedFlag() {
		return this.committedFlag;
	}

	public void setCommittedFlag(int committedFlag) {
		this.committedFlag = committedFlag;
	}

	public int getHaveCommitContent() {
		return this.haveCommitContent;
	}

	public void setHaveCommitContent(int haveCommitContent) {
		this.haveCommitContent = haveCommitContent;
	}

	public String getHeaderUrl() {
		return this.headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNewUpdate() {
		return this.newUpdate;
	}

	public void setNewUpdate(int newUpdate) {
		this.newUpdate = newUpdate;
	}

	public String getReadDatetime() {
		return this.readDatetime;
	}

	public void setReadDatetime(String readDatetime) {
		this.readDatetime = readDatetime;
	}

	public int getReadFlag() {
		return this.readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the titleString
	 */
	public String getTitleString() {
		return titleString;
	}

	/**
	 * @param titleString the titleString to set
	 */
	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}
	
	public static List<ReplyMember> replyMemberFromJSONObject(JSONObject jobj){
		JSONArray list = jobj.getJSONArray("replies");
		List<ReplyMember> replyMembers = new ArrayList<ReplyMember>();
		// Unlike the other parsers here, this one checks only for null, because an empty array
		// simply yields no iterations. Each element must be a JSON object, or the cast throws
		// ClassCastException.
		if(list != null){
			for (Object object : list) {
				JSONObject jo = (JSONObject) object;
				ReplyMember replyMember = new ReplyMember();
				replyMember.setCommittedDatetime(jo.getString("committed_datetime"));
				replyMember.setCommittedFlag(jo.getIntValue("committed_flag"));
				replyMember.setHaveCommitContent(jo.getIntValue("have_commit_content"));
				replyMember.setHeaderUrl(jo.getString("header_url"));
				replyMember.setName(jo.getString("name"));
				replyMember.setNewUpdate(jo.getIntValue("new_update"));
				replyMember.setReadDatetime(jo.getString("read_datetime"));
				replyMember.setReadFlag(jo.getIntValue("read_flag"));
				replyMember.setUuid(jo.getString("uuid"));
				// Read flag 0 and read flag 1 each get their own fixed Chinese label. Any other
				// value, for instance 2 or -1, leaves titleString null, so display code must
				// handle null. A missing read_flag reads as 0 and takes the first label.
				if(replyMember.getReadFlag() == 0){
					replyMember.setTitleString("未读");
				}else if(replyMember.getReadFlag() == 1){
					replyMember.setTitleString("已读");
				}
				replyMembers.add(replyMember);
			}
		}
		return replyMembers;
	}

}
