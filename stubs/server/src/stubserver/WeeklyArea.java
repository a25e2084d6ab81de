/*
 * 服务器替身 (stand-in for the app's server): weekly report endpoints — the list of a student's
 * reports (20 a page, searchable by title), a report's statistics (by day and by knowledge point)
 * and topics, a topic's content, a report's exercises grouped by node, and the questions of one
 * knowledge point. Statistics are counted from the exercises of the week (WeeklyBook); whether a
 * wrong question is mastered or in the wrong-answer book comes from NoteBook, so mastering a
 * note there changes these answers.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeeklyArea {

    /** 周报列表每页条数 (与 app 的 pageSize 一致) */
    static final int PAGE_SIZE = 20;

    public static void install() {
        StubServer.route("/api2/task/weekly/list.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return list(req);
            }
        });
        StubServer.route("/api2/task/weekly/stat.json", new StubServer.Handler() {
            public JSONObject handle(Req req) throws ParseException {
                return stat(req);
            }
        });
        StubServer.route("/api2/task/weekly/gettopic.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return topic(req);
            }
        });
        StubServer.route("/api2/task/weekly/getexercise.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return exercise(req);
            }
        });
        StubServer.route("/api2/task/weekly/getexambykp.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return examsByPoint(req);
            }
        });
    }

    /** page (从 1 起), search (可选, 按标题查), uuid: 新的在前 */
    static JSONObject list(Req req) {
        Account user = req.user();
        int page = req.intParam("page", 1);
        if (page < 1) {
            throw new StubServer.Fail(400, "页码不正确");
        }
        String search = req.param("search", "").trim();
        List<WeeklyBook.Weekly> matched = new ArrayList<WeeklyBook.Weekly>();
        for (WeeklyBook.Weekly weekly : req.state.weeklies.weekliesOf(user.uuid)) {
            if (search.isEmpty() || weekly.weeklyTitle.contains(search)) {
                matched.add(0, weekly);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < matched.size() && i < page * PAGE_SIZE; i++) {
            WeeklyBook.Weekly weekly = matched.get(i);
            req.state.placeholderImage(weekly.coverUrl);
            JSONObject json = new JSONObject(true);
            json.put("weeklyId", weekly.weeklyId);
            json.put("weeklyTitle", weekly.weeklyTitle);
            json.put("volume", weekly.volume);
            json.put("beginDatetime", weekly.beginDatetime);
            json.put("endDatetime", weekly.endDatetime);
            json.put("createDatetime", weekly.createDatetime);
            json.put("coverUrl", weekly.coverUrl);
            json.put("readFlag", weekly.readFlag);
            list.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("weeklys", list);
        return json;
    }

    /**
     * weeklyId, uuid: 本周做题统计 — 总数、错题数、错题里已掌握的数, 每天一项 (从开始到结束的每一天,
     * 没做题的日子也有), 每个知识点一项; 以及周报的专题。读周报即标为已读。
     */
    static JSONObject stat(Req req) throws ParseException {
        Account user = req.user();
        WeeklyBook.Weekly weekly = need(req, user);
        NoteBook book = req.state.notebook;

        Map<String, int[]> days = new LinkedHashMap<String, int[]>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        day.setTime(format.parse(weekly.beginDatetime));
        Calendar end = Calendar.getInstance();
        end.setTime(format.parse(weekly.endDatetime));
        while (!day.after(end)) {
            days.put(format.format(day.getTime()), new int[3]);
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        Map<Integer, int[]> points = new LinkedHashMap<Integer, int[]>();
        int[] total = new int[3];
        for (WeeklyBook.Exercise exercise : weekly.exercises) {
            int[] counts = {1, exercise.right ? 0 : 1, mastered(book, user, exercise) ? 1 : 0};
            add(total, counts);
            if (days.containsKey(exercise.date)) {
                add(days.get(exercise.date), counts);
            }
            if (!points.containsKey(exercise.kpId)) {
                points.put(exercise.kpId, new int[3]);
            }
            add(points.get(exercise.kpId), counts);
        }

        JSONArray daily = new JSONArray();
        for (Map.Entry<String, int[]> entry : days.entrySet()) {
            JSONObject json = counts(entry.getValue());
            json.put("date", entry.getKey());
            daily.add(json);
        }
        JSONArray kps = new JSONArray();
        for (Map.Entry<Integer, int[]> entry : points.entrySet()) {
            JSONObject json = counts(entry.getValue());
            NoteBook.Point point = book.point(entry.getKey());
            json.put("sysCategoryId", entry.getKey());
            json.put("sysCategoryName", point == null ? "" : point.sysCategoryName);
            kps.add(json);
        }
        JSONObject statData = counts(total);
        statData.put("dailyExamStat", daily);
        statData.put("knowledgePointStat", kps);

        JSONArray topics = new JSONArray();
        for (WeeklyBook.Topic topic : weekly.topics) {
            JSONObject json = new JSONObject(true);
            json.put("itemTopicId", topic.itemTopicId);
            json.put("topicName", topic.topicName);
            topics.add(json);
        }
        weekly.readFlag = 1;
        JSONObject json = StubServer.ok();
        json.put("statData", statData);
        json.put("topics", topics);
        return json;
    }

    /** topicId, uuid: 专题的内容 (HTML) */
    static JSONObject topic(Req req) {
        Account user = req.user();
        WeeklyBook.Topic topic = req.state.weeklies.topic(user.uuid, req.intParam("topicId", 0));
        if (topic == null) {
            throw new StubServer.Fail(404, "专题不存在");
        }
        JSONObject body = new JSONObject(true);
        body.put("itemTopicId", topic.itemTopicId);
        body.put("topicName", topic.topicName);
        body.put("topicContent", topic.topicContent);
        JSONObject json = StubServer.ok();
        json.put("topic", body);
        return json;
    }

    /** weeklyId, uuid: 本周的练习, 按大题分组 */
    static JSONObject exercise(Req req) {
        Account user = req.user();
        WeeklyBook.Weekly weekly = need(req, user);
        NoteBook book = req.state.notebook;
        JSONArray nodes = new JSONArray();
        JSONArray exams = new JSONArray();
        for (WeeklyBook.Node node : weekly.nodes) {
            JSONObject json = new JSONObject(true);
            json.put("node_id", node.nodeId);
            json.put("node_name", node.nodeName);
            nodes.add(json);
            for (WeeklyBook.Exercise exercise : weekly.exercises) {
                if (exercise.nodeId == node.nodeId) {
                    exams.add(exam(req, book, user, exercise));
                }
            }
        }
        JSONObject body = new JSONObject(true);
        body.put("nodes", nodes);
        body.put("exams", exams);
        JSONObject json = StubServer.ok();
        json.put("exercise", body);
        return json;
    }

    /** kpId, weeklyId, uuid: 本周这个知识点下做过的题 */
    static JSONObject examsByPoint(Req req) {
        Account user = req.user();
        WeeklyBook.Weekly weekly = need(req, user);
        int kpId = req.intParam("kpId", 0);
        NoteBook book = req.state.notebook;
        JSONArray exams = new JSONArray();
        for (WeeklyBook.Exercise exercise : weekly.exercises) {
            if (exercise.kpId == kpId) {
                exams.add(exam(req, book, user, exercise));
            }
        }
        JSONObject json = StubServer.ok();
        json.put("exams", exams);
        return json;
    }

    private static WeeklyBook.Weekly need(Req req, Account user) {
        WeeklyBook.Weekly weekly = req.state.weeklies.weekly(user.uuid, req.intParam("weeklyId", 0));
        if (weekly == null) {
            throw new StubServer.Fail(404, "周报不存在");
        }
        return weekly;
    }

    private static JSONObject exam(Req req, NoteBook book, Account user, WeeklyBook.Exercise exercise) {
        if (exercise.displayType == 0) {
            req.state.placeholderImage(exercise.stem);
        }
        JSONObject json = new JSONObject(true);
        json.put("item_exam_id", exercise.itemExamId);
        json.put("parent_id", exercise.nodeId);
        json.put("exam_sequence", exercise.sequence);
        json.put("exam_type", exercise.examType);
        json.put("display_type", exercise.displayType);
        json.put("stem", exercise.stem);
        json.put("favorite_count", 0);
        json.put("in_notebook", book.note(user.uuid, exercise.itemExamId) == null ? 0 : 1);
        return json;
    }

    /** 错题且在错题本里已标为掌握 */
    private static boolean mastered(NoteBook book, Account user, WeeklyBook.Exercise exercise) {
        NoteBook.Note note = book.note(user.uuid, exercise.itemExamId);
        return !exercise.right && note != null && note.masterFlag == 1;
    }

    private static void add(int[] to, int[] counts) {
        for (int i = 0; i < to.length; i++) {
            to[i] += counts[i];
        }
    }

    private static JSONObject counts(int[] counts) {
        JSONObject json = new JSONObject(true);
        json.put("doExamCount", counts[0]);
        json.put("errorExamCount", counts[1]);
        json.put("masterExamCount", counts[2]);
        return json;
    }
}
