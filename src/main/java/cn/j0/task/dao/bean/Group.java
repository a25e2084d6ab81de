/*
 * Holds one class as the current user sees it, filled from a server JSON reply.
 * groupFormJSONObject turns each element of the "class" array into a full Group, with counters
 * that depend on the user's role. groupAndMemFormJSONObject turns each element of the "classes"
 * array into a light Group that carries only its id, name and member list. The nested mode,
 * evaluation-mode and student lists come from the ClassModes, EvalModes and Student factories,
 * each reading from the same element. Neither parser sets the push counters or lastPushDate, so
 * sortGroup only orders meaningfully after a caller has set lastPushDate.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Group implements Serializable {

	private int classId;
	private String classCode;
	private String className;
	private int classStatus;
	private int sitePreset; 
	private int memberCount;
	private int userCount;
	/**
	 * Split from the comma-separated "admins" string; after groupFormJSONObject this is an empty
	 * list, not null, when the key is absent.
	 */
	private List<String> admins;
	private String creatorName;
	private String creatorHeader;
	/**
	 * In groupFormJSONObject, 1 chooses the manager counters (notassignCount, newCommitCount); any
	 * other value, including a missing key read as 0, chooses the executor counters.
	 */
	private int isAdmin;
	private int isCreator;
	private int userType;
	private List<ClassModes> classModes;
	private List<EvalModes> evalModeses;
	private List<Student> students;//班级成员列表
	private int doingTaskCount;
	private int processingTaskCount;
	private int newCommentsCount;//所有新增评论
	private int notassignCount;//用于管理者处理中的数
	private int newCommitCount;//用于管理者，新提交
	private int newTaskCount;//用于执行者，新任务
	private int newFeedbackCount;//用于执行者，新反馈评论
	/**
	 * Neither parser writes the push counters, so they stay 0 until a caller sets them.
	 */
	private int pushTaskCount=0;
	private int pushCommentCount=0;
	/**
	 * Sort key for sortGroup; a larger value sorts earlier, so Groups left at the default 0 end up
	 * last.
	 */
	private long lastPushDate;
	
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public String getClassCode() {
		return classCode;
	}
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getClassStatus() {
		return classStatus;
	}
	public void setClassStatus(int classStatus) {
		this.classStatus = classStatus;
	}
	public int getSitePreset() {
		return sitePreset;
	}
	public void setSitePreset(int sitePreset) {
		this.sitePreset = sitePreset;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public int getUserCount() {
		return userCount;
	}
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
	
	public List<String> getAdmins() {
		return admins;
	}
	public void setAdmins(List<String> admins) {
		this.admins = admins;
	}
	
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public String getCreatorHeader() {
		return creatorHeader;
	}
	public void setCreatorHeader(String creatorHeader) {
		this.creatorHeader = creatorHeader;
	}
	public int getIsAdmin() {
		return isAdmin;
	}
	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}
	public int getIsCreator() {
		return isCreator;
	}
	public void setIsCreator(int isCreator) {
		this.isCreator = isCreator;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	public List<ClassModes> getClassModes() {
		return classModes;
	}
	public void setClassModes(List<ClassModes> classModes) {
		this.classModes = classModes;
	}
	public List<EvalModes> getEvalModeses() {
		return evalModeses;
	}
	public void setEvalModeses(List<EvalModes> evalModeses) {
		this.evalModeses = evalModeses;
	}
	public List<Student> getStudents() {
		return students;
	}
	public void setStudents(List<Student> students) {
		this.students = students;
	}
	
	
	public int getDoingTaskCount() {
		return doingTaskCount;
	}
	public void setDoingTaskCount(int doingTaskCount) {
		this.doingTaskCount = doingTaskCount;
	}
	public int getProcessingTaskCount() {
		return processingTaskCount;
	}
	public void setProcessingTaskCount(int processingTaskCount) {
		this.processingTaskCount = processingTaskCount;
	}
	public int getNewCommentsCount() {
		return newCommentsCount;
	}
	public void setNewCommentsCount(int newCommentsCount) {
		this.newCommentsCount = newCommentsCount;
	}
	
	public int getNotassignCount() {
		return notassignCount;
	}
	public void setNotassignCount(int notassignCount) {
		this.notassignCount = notassignCount;
	}
	public int getNewCommitCount() {
		return newCommitCount;
	}
	public void setNewCommitCount(int newCommitCount) {
		this.newCommitCount = newCommitCount;
	}
	public int getNewTaskCount() {
		return newTaskCount;
	}
	public void setNewTaskCount(int newTaskCount) {
		this.newTaskCount = newTaskCount;
	}
	public int getNewFeedbackCount() {
		return newFeedbackCount;
	}
	public void setNewFeedbackCount(int newFeedbackCount) {
		this.newFeedbackCount = newFeedbackCount;
	}
	public int getPushTaskCount() {
		return pushTaskCount;
	}
	public void setPushTaskCount(int pushTaskCount) {
		this.pushTaskCount = pushTaskCount;
	}
	public int getPushCommentCount() {
		return pushCommentCount;
	}
	public void setPushCommentCount(int pushCommentCount) {
		this.pushCommentCount = pushCommentCount;
	}
	public long getLastPushDate() {
		return lastPushDate;
	}
	public void setLastPushDate(long lastPushDate) {
		this.lastPushDate = lastPushDate;
	}


	/**
	 * Returns null, not an empty list, when "class" is absent or empty, so callers must
	 * null-check. Otherwise it returns one Group per element, in array order. Missing numeric keys
	 * read as 0 through getIntValue, and missing string keys read as null.
	 */
	public static List<Group> groupFormJSONObject(JSONObject jobj){
		List<Group> gl = null;
		JSONArray jarr = jobj.getJSONArray("class");
		if(jarr==null || jarr.size()==0){
			return gl;
		}
		gl = new ArrayList<Group>();
		
		for (Object obj : jarr) {
			// Every array element must be a JSON object; any other value makes this cast throw
			// ClassCastException.
			JSONObject jo = (JSONObject)obj;
			Group g = new Group();
			
			g.setClassCode(jo.getString("class_code"));
			g.setClassId(jo.getIntValue("class_id"));
			g.setClassName(jo.getString("class_name"));
			g.setClassStatus(jo.getIntValue("class_status"));
			g.setCreatorHeader(jo.getString("creator_header"));
			g.setIsAdmin(jo.getIntValue("is_admin"));
			g.setIsCreator(jo.getIntValue("is_creator"));
			g.setUserType(jo.getIntValue("user_type"));
			g.setSitePreset(jo.getIntValue("site_preset"));
			g.setMemberCount(jo.getIntValue("member_count"));
			g.setUserCount(jo.getIntValue("user_count"));
			
			g.setCreatorName(jo.getString("creator_name"));
			List<String> admins = new ArrayList<String>();
			// For example "u1,u2" gives ["u1","u2"]. String.split drops trailing empty pieces, so
			// "u1,u2," also gives two entries, while "u1,,u2" keeps an empty middle entry.
			if(jo.getString("admins")!=null){
				String[] s = jo.getString("admins").split(",");
				Collections.addAll(admins, s);
			}
			g.setAdmins(admins);
			// ClassModes gets the whole element, but EvalModes gets only the "eval_models" array,
			// which is null when that key is absent.
			g.setClassModes(ClassModes.classModesFormJSONObject(jo));
			g.setEvalModeses(EvalModes.evalModesFormJSONObject(jo.getJSONArray("eval_models")));
			
			g.setDoingTaskCount(jo.getIntValue("doing_task_count"));
			g.setProcessingTaskCount(jo.getIntValue("processing_task_count"));
			// These counter keys are camelCase, unlike the snake_case keys above, and must match
			// the reply's spelling exactly or they read as 0.
			g.setNewCommentsCount(jo.getIntValue("newCommentsCount"));
			
			// Only one pair is filled for each Group; the other pair keeps its default of 0.
			if(g.getIsAdmin()==1){
				g.setNotassignCount(jo.getIntValue("notassignCount"));
				g.setNewCommitCount(jo.getIntValue("newCommitCount"));
			}else {
				g.setNewTaskCount(jo.getIntValue("newTaskCount"));
				g.setNewFeedbackCount(jo.getIntValue("newFeedbackCount"));
			}
			
			gl.add(g);
		}
		
		return gl;
	}
	/**
	 * Uses the same null-on-absent-or-empty rule, for the "classes" key. Only classId, className
	 * and students are set; every other field keeps its default.
	 */
	public static List<Group> groupAndMemFormJSONObject(JSONObject jobj){
		List<Group> gl = null;
		JSONArray jarr = jobj.getJSONArray("classes");
		if(jarr==null || jarr.size()==0){
			return gl;
		}
		gl = new ArrayList<Group>();
		
		for (Object obj : jarr) {
			JSONObject jo = (JSONObject)obj;
			Group g = new Group();
			g.setClassId(jo.getIntValue("class_id"));
			g.setClassName(jo.getString("class_name"));
			g.setStudents(Student.studentFormJSONObject(jo));
			gl.add(g);
		}
		
		return gl;
	}
	
	// Sorts by last push date, newest first
	public static void sortGroup(List<Group> doList){
		Collections.sort(doList, new Comparator<Group>() {
            @Override
            public int compare(Group lhs, Group rhs) {
                // The arguments are swapped to give descending order: with lhs at 100 and rhs at
                // 200, Long.compare(200, 100) returns 1, so lhs sorts after rhs. Collections.sort
                // sorts the list in place and is stable, so Groups with equal dates keep their
                // relative order.
                return Long.compare(rhs.getLastPushDate(), lhs.getLastPushDate());
            }
		});        
	}
}
