/*
 * Carries the count and summary text for one of three kinds of schedule content, read from a JSON
 * object. The factory yields an instance only when the object is present and its count is
 * positive. In every other case it returns null, so callers must check for null.
 */
package cn.j0.task.dao.bean.m;

import com.alibaba.fastjson.JSONObject;

public class ScheduleCourses {
	public enum ScheduleCoursesType{
		COURSES,
		MICROCOURSES,
		TASKS
	}

	private int count;
	private String summary;
	private ScheduleCoursesType type;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public ScheduleCoursesType getType() {
		return type;
	}
	
	public void setType(ScheduleCoursesType type) {
		this.type = type;
	}

	/**
	 * The caller supplies the type, since the JSON itself carries none; the if-chain copies it,
	 * and a null type leaves the field null. Example: {"count":3,"summary":"s"} with TASKS gives
	 * count 3, summary "s" and type TASKS, while a count of 0 or a missing "count" key gives null.
	 */
	public static ScheduleCourses getScheduleCourses(JSONObject jobj, ScheduleCoursesType type) {
		ScheduleCourses scheduleCourses = null;
		if(jobj != null){
			int count = jobj.getIntValue("count");
			if(count > 0){ //返回大于0时有效
				String summary = jobj.getString("summary");
				ScheduleCoursesType coursesType = null;
				if(type == ScheduleCoursesType.COURSES){
					coursesType = ScheduleCoursesType.COURSES;
				}else if(type == ScheduleCoursesType.MICROCOURSES){
					coursesType = ScheduleCoursesType.MICROCOURSES;
				}else if(type == ScheduleCoursesType.TASKS){
					coursesType = ScheduleCoursesType.TASKS;
				}
				scheduleCourses = new ScheduleCourses();
				scheduleCourses.count = count;
				scheduleCourses.summary = summary;
				scheduleCourses.type = coursesType;
			}
		}
		return scheduleCourses;
	}
}
