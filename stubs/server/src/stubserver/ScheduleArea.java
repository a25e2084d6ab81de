/*
 * 服务器替身 (stand-in for the app's server): the teacher's schedule (日程) — the day's events,
 * tasks, micro-courses and classroom records, adding/editing/deleting events, and the events
 * with a reminder still to come.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScheduleArea {

    private static final Pattern RELATIVE = Pattern.compile("^today([+-]\\d+)?(.*)$");

    public static void install() {
        StubServer.route("/api2/task/schedule/getschedulelist.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return scheduleList(req);
            }
        });
        StubServer.route("/api2/task/schedule/addschedule.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return addSchedule(req);
            }
        });
        StubServer.route("/api2/task/schedule/editschedule.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return editSchedule(req);
            }
        });
        StubServer.route("/api2/task/schedule/delschedule.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return deleteSchedule(req);
            }
        });
        StubServer.route("/api2/task/schedule/getremindschedule.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return remindSchedules(req);
            }
        });
        StubServer.route("/api2/task/schedule/getmicrocoursesbydate.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return itemsByDate(req, DayItem.MICROCOURSE, "microcourses");
            }
        });
        // 点名和点评
        RollArea.install();
        EvalArea.install();
    }

    /**
     * 种子里相对今天的日期: "today" 为今天, "today+1 09:00" 为明天 9 点, "today-2" 为前天;
     * 其他值原样返回。
     */
    public static String day(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = RELATIVE.matcher(value);
        if (!m.matches()) {
            return value;
        }
        int offset = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
        return LocalDate.now().plusDays(offset).toString() + m.group(2);
    }

    /** date (yyyy-MM-dd), uuid: 这一天的作业、微课、课堂实录数和日程 */
    static JSONObject scheduleList(Req req) {
        Account user = req.user();
        String date = needDay(req, "date");
        JSONObject json = StubServer.ok();
        // 作业: 这天布置的作业, 即 gettasksbydate.json 列出的那些; 课堂实录: XClassArea 的这天的记录
        List<String> tasks = new ArrayList<String>();
        for (Tasks.Task task : Tasks.visibleTo(req.state, user)) {
            if (String.valueOf(task.assignDatetime).startsWith(date)) {
                tasks.add(task.title);
            }
        }
        List<String> records = new ArrayList<String>();
        for (JSONObject record : XClassArea.recordsOn(req.state, user, date)) {
            records.add(record.getString("xclass_name"));
        }
        json.put("tasks", summary(tasks));
        json.put("microcourses", summary(titles(req.state, user, date, DayItem.MICROCOURSE)));
        json.put("courses", summary(records));
        JSONArray schedules = new JSONArray();
        for (ScheduleEvent event : eventsOf(req.state, user)) {
            String start = day(event.startDate).substring(0, 10);
            String end = day(event.endDate).substring(0, 10);
            if (start.compareTo(date) <= 0 && end.compareTo(date) >= 0) {
                schedules.add(event.toJson());
            }
        }
        json.put("schedules", schedules);
        return json;
    }

    /** allDayEvent, startDate, endDate, title, 可选 remark、remindTime, uuid: 新日程 */
    static JSONObject addSchedule(Req req) {
        Account user = req.user();
        ScheduleEvent event = new ScheduleEvent();
        event.scheduleId = req.state.newId();
        event.ownerUuid = user.uuid;
        fill(req, event);
        req.state.schedules.add(event);
        JSONObject json = StubServer.ok();
        json.put("message", "添加成功");
        json.put("schedule", event.toJson());
        return json;
    }

    /** scheduleId 和 addschedule 的参数: 改这个日程 */
    static JSONObject editSchedule(Req req) {
        Account user = req.user();
        ScheduleEvent event = eventOf(req, user);
        ScheduleEvent changed = new ScheduleEvent();
        fill(req, changed);
        event.title = changed.title;
        event.startDate = changed.startDate;
        event.endDate = changed.endDate;
        event.allDayEvent = changed.allDayEvent;
        event.remark = changed.remark;
        event.remindTime = changed.remindTime;
        JSONObject json = StubServer.ok();
        json.put("message", "修改成功");
        json.put("schedule", event.toJson());
        return json;
    }

    /** scheduleId, uuid */
    static JSONObject deleteSchedule(Req req) {
        Account user = req.user();
        req.state.schedules.remove(eventOf(req, user));
        JSONObject json = StubServer.ok();
        json.put("message", "删除成功");
        return json;
    }

    /** uuid: 提醒时间还没到的日程 */
    static JSONObject remindSchedules(Req req) {
        Account user = req.user();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        JSONArray schedules = new JSONArray();
        for (ScheduleEvent event : eventsOf(req.state, user)) {
            String remind = day(event.remindTime);
            if (remind != null && !remind.isEmpty() && remind.compareTo(now) >= 0) {
                schedules.add(event.toJson());
            }
        }
        JSONObject json = StubServer.ok();
        json.put("schedules", schedules);
        return json;
    }

    /** date, uuid: 这一天的微课 (封面图由本替身生成) */
    static JSONObject itemsByDate(Req req, String type, String key) {
        Account user = req.user();
        String date = needDay(req, "date");
        JSONArray list = new JSONArray();
        for (DayItem item : itemsOf(req.state, user, date, type)) {
            JSONObject data = new JSONObject(true);
            for (String name : item.data.keySet()) {
                Object value = item.data.get(name);
                data.put(name, value instanceof String ? day((String) value) : value);
            }
            req.state.placeholderImage(data.getString("cover_url"));
            list.add(data);
        }
        JSONObject json = StubServer.ok();
        json.put(key, list);
        return json;
    }

    private static void fill(Req req, ScheduleEvent event) {
        String title = req.param("title", "").trim();
        if (title.isEmpty()) {
            throw new StubServer.Fail(400, "标题不能为空");
        }
        String start = needTime(req, "startDate");
        String end = needTime(req, "endDate");
        if (end.compareTo(start) < 0) {
            throw new StubServer.Fail(400, "结束时间不能早于开始时间");
        }
        String remind = req.param("remindTime", "").trim();
        event.title = title;
        event.startDate = start;
        event.endDate = end;
        event.allDayEvent = req.intParam("allDayEvent", 0) == 1 ? 1 : 0;
        event.remark = req.param("remark");
        event.remindTime = remind.isEmpty() ? null : normalize(remind, "remindTime");
    }

    private static ScheduleEvent eventOf(Req req, Account user) {
        int id = req.intParam("scheduleId", 0);
        for (ScheduleEvent event : req.state.schedules) {
            if (event.scheduleId == id && event.ownerUuid.equals(user.uuid)) {
                return event;
            }
        }
        throw new StubServer.Fail(404, "日程不存在");
    }

    private static List<ScheduleEvent> eventsOf(State state, Account user) {
        List<ScheduleEvent> list = new ArrayList<ScheduleEvent>();
        for (ScheduleEvent event : state.schedules) {
            if (event.ownerUuid.equals(user.uuid)) {
                list.add(event);
            }
        }
        Collections.sort(list, new Comparator<ScheduleEvent>() {
            public int compare(ScheduleEvent a, ScheduleEvent b) {
                return day(a.startDate).compareTo(day(b.startDate));
            }
        });
        return list;
    }

    private static List<DayItem> itemsOf(State state, Account user, String date, String type) {
        List<DayItem> list = new ArrayList<DayItem>();
        for (DayItem item : state.dayItems) {
            if (type.equals(item.type) && user.uuid.equals(item.ownerUuid) && date.equals(day(item.date))) {
                list.add(item);
            }
        }
        return list;
    }

    private static List<String> titles(State state, Account user, String date, String type) {
        List<String> titles = new ArrayList<String>();
        for (DayItem item : itemsOf(state, user, date, type)) {
            titles.add(item.title);
        }
        return titles;
    }

    /** {count, summary}: 个数和名称 */
    private static JSONObject summary(List<String> titles) {
        StringBuilder summary = new StringBuilder();
        for (String title : titles) {
            if (summary.length() > 0) {
                summary.append("、");
            }
            summary.append(title);
        }
        JSONObject json = new JSONObject(true);
        json.put("count", titles.size());
        json.put("summary", summary.toString());
        return json;
    }

    private static String needDay(Req req, String name) {
        String value = req.need(name).trim();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.format(format.parse(value));
        } catch (ParseException e) {
            throw new StubServer.Fail(400, "日期格式不正确: " + name);
        }
    }

    private static String needTime(Req req, String name) {
        return normalize(req.need(name).trim(), name);
    }

    /** "yyyy-MM-dd HH:mm" (小时、分钟可以只有一位) 统一成两位 */
    private static String normalize(String value, String name) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setLenient(false);
            return format.format(format.parse(value));
        } catch (ParseException e) {
            throw new StubServer.Fail(400, "时间格式不正确: " + name);
        }
    }
}
