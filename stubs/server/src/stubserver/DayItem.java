/*
 * 服务器替身 (stand-in for the app's server): something that belongs to one day of a teacher's
 * schedule besides its events, the tasks in State.tasks and XClassArea's classroom records: a
 * micro-course (微课). The schedule counts them per day; the micro-courses by date are answered
 * with their "data" (the keys the app's list screen reads).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class DayItem {

    public static final String MICROCOURSE = "microcourse";

    /** microcourse */
    public String type;
    public String ownerUuid;
    /** "yyyy-MM-dd", 种子里可写 "today-1" 之类 */
    public String date;
    /** 日程行里的摘要用的名称 */
    public String title;
    public JSONObject data = new JSONObject(true);
}
