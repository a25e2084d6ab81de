/*
 * Holds one calendar schedule entry and builds it from fastjson data through two static factories.
 * Both factories copy the same seven keys into a new instance, one for a whole array and one for a
 * single object. Integer fields are read with getIntValue, so a missing key becomes 0, while
 * missing string keys leave the field null. Null input gives null from either factory, not an
 * empty result.
 */
package cn.j0.task.dao.bean.m;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Schedule implements Serializable {
	/**
	 * Read with getIntValue, so a missing or null "allDayEvent" key yields 0 rather than failing.
	 */
	private int allDayEvent;
	private String endDate;
	private String remark;
	private String remindTime;
	private int scheduleId;
	private String startDate;
	private String title;

	public int getAllDayEvent() {
		return allDayEvent;
	}

	public void setAllDayEvent(int allDayEvent) {
		this.allDayEvent = allDayEvent;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A null array returns null, but an empty array returns an empty list, so callers must handle
	 * both. Every element must be a JSONObject or the cast throws ClassCastException. Element
	 * order is kept in the list.
	 */
	public static List<Schedule> getSchedules(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<Schedule> schedules = new ArrayList<Schedule>();
		for (Object obj : jsonArray) {
			JSONObject jobj = (JSONObject) obj;
			Schedule schedule = new Schedule();
			schedule.setAllDayEvent(jobj.getIntValue("allDayEvent"));
			schedule.setEndDate(jobj.getString("endDate"));
			schedule.setRemark(jobj.getString("remark"));
			schedule.setRemindTime(jobj.getString("remindTime"));
			schedule.setScheduleId(jobj.getIntValue("scheduleId"));
			schedule.setStartDate(jobj.getString("startDate"));
			schedule.setTitle(jobj.getString("title"));
			schedules.add(schedule);
		}
		return schedules;
	}
	
	/**
	 * Uses the same key-to-field mapping as getSchedules, so a key renamed in one factory must be
	 * renamed in the other.
	 */
	public static Schedule getScheduleFromJsonObject(JSONObject jobj){
		if(jobj == null){
			return null;
		}
		Schedule schedule = new Schedule();
		schedule.setAllDayEvent(jobj.getIntValue("allDayEvent"));
		schedule.setEndDate(jobj.getString("endDate"));
		schedule.setRemark(jobj.getString("remark"));
		schedule.setRemindTime(jobj.getString("remindTime"));
		schedule.setScheduleId(jobj.getIntValue("scheduleId"));
		schedule.setStartDate(jobj.getString("startDate"));
		schedule.setTitle(jobj.getString("title"));
		return schedule;
	}
}
