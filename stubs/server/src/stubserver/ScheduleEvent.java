/*
 * 服务器替身 (stand-in for the app's server): one schedule event (日程) of a teacher.
 * Dates are "yyyy-MM-dd HH:mm"; in seed.json a date may be written relative to the day the
 * stand-in starts, "today", "today+1 09:00", "today-2 08:00" (see ScheduleArea.day).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class ScheduleEvent {

    public int scheduleId;
    public String ownerUuid;
    public String title;
    public String startDate;
    public String endDate;
    /** 1 全天 */
    public int allDayEvent;
    public String remark;
    /** 提醒时间 "yyyy-MM-dd HH:mm", 没有提醒时为 null */
    public String remindTime;

    /** 应答里的日程字段 (Schedule.getSchedules 读的那些) */
    public JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("scheduleId", scheduleId);
        json.put("title", title);
        json.put("startDate", ScheduleArea.day(startDate));
        json.put("endDate", ScheduleArea.day(endDate));
        json.put("allDayEvent", allDayEvent);
        json.put("remark", remark);
        json.put("remindTime", ScheduleArea.day(remindTime));
        return json;
    }
}
