/*
 * 服务器替身 (stand-in for the app's server): task endpoints — the task list, a task's details,
 * a student's result and submitting a task (word test, reading, normal answer). The data and its
 * JSON live in Tasks.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskArea {

    /** 任务列表每页的条数 */
    static final int PAGE_SIZE = 20;

    public static void install() {
        StubServer.route("/app/task/list.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return list(req);
            }
        });
        StubServer.route("/app/task/detail.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return detail(req);
            }
        });
        StubServer.route("/app/task/result/commit/student.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return studentResult(req);
            }
        });
        StubServer.route("/app/task/submittask.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return submit(req);
            }
        });
    }

    /**
     * uuid, pageNum 或 page (从 1 起, 每页 20 条), 可选 class_id, commit_status_filter (0 全部,
     * 1 未完成, 2 已完成), task_type_filter (app 的类型 RWLX_00n, 见 Tasks.rwlx). 按布置时间从新到旧, 放在 data 下.
     */
    static JSONObject list(Req req) {
        Account user = req.user();
        int page = req.intParam("pageNum", req.intParam("page", 1));
        if (page < 1) {
            page = 1;
        }
        String classId = req.param("class_id", "");
        int commitFilter = req.intParam("commit_status_filter", 0);
        String typeFilter = req.param("task_type_filter", "");

        List<Tasks.Task> tasks = new ArrayList<Tasks.Task>();
        for (Tasks.Task task : Tasks.visibleTo(req.state, user)) {
            if (!classId.isEmpty() && !classId.equals(String.valueOf(task.classId))) {
                continue;
            }
            if (!typeFilter.isEmpty() && !typeFilter.equals(Tasks.rwlx(task.taskType))) {
                continue;
            }
            if (commitFilter != 0 && user.usertype == 2) {
                Tasks.Result r = task.result(user.uuid);
                boolean done = r != null && (r.stuTaskStatus == 2 || r.stuTaskStatus == 3);
                if (done != (commitFilter == 2)) {
                    continue;
                }
            }
            tasks.add(task);
        }
        Collections.sort(tasks, new Comparator<Tasks.Task>() {
            public int compare(Tasks.Task a, Tasks.Task b) {
                int byTime = String.valueOf(b.assignDatetime).compareTo(String.valueOf(a.assignDatetime));
                return byTime != 0 ? byTime : b.taskId - a.taskId;
            }
        });

        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < tasks.size() && i < page * PAGE_SIZE; i++) {
            data.add(Tasks.taskJson(req.state, tasks.get(i), user));
        }
        JSONObject json = StubServer.ok();
        json.put("data", data);
        return json;
    }

    /** taskId, uuid: task, attachment 和普通作业的文档、微课 attachments (TaskAttachment 读的键) */
    static JSONObject detail(Req req) {
        Account user = req.user();
        Tasks.Task task = Tasks.need(req);
        if (!Tasks.canSee(req.state, task, user)) {
            return StubServer.fail(403, "你不在这个作业的班级里");
        }
        JSONObject json = StubServer.ok();
        json.put("task", Tasks.taskJson(req.state, task, user));
        json.put("attachment", NoteArea.markInNotebook(req, user, Tasks.attachmentJson(req.state, task)));
        json.put("attachments", task.attachments);
        return json;
    }

    /** studentId (学生的 uuid), taskId, uuid: 学生自己或布置作业的老师查看该学生的提交结果 */
    static JSONObject studentResult(Req req) {
        Account user = req.user();
        Tasks.Task task = Tasks.need(req);
        String studentId = req.need("studentId");
        if (!user.uuid.equals(studentId) && !user.uuid.equals(task.creatorUuid)) {
            return StubServer.fail(403, "只能查看自己的作业结果");
        }
        if (!Tasks.canSee(req.state, task, user)) {
            return StubServer.fail(403, "你不在这个作业的班级里");
        }
        JSONObject json = StubServer.ok();
        json.putAll(Tasks.resultJson(req.state, task, studentId));
        return json;
    }

    /**
     * 学生提交作业 (multipart), taskId 或 taskid, uuid. 按作业的附件:
     * 单词 (3): content = {"result":[{enwordId, wrongCount, wrongType}], "totalScore"} 或只是那个数组, costTime;
     * 朗读 (4): content = {totalScore, wrongCount, wordsCount, result[]}, 录音文件 file;
     * 其他: textcontent, readdata, attachment1.. 图片.
     * 再次提交时替换上次的结果.
     */
    static JSONObject submit(Req req) {
        Account user = req.user();
        Tasks.Task task = Tasks.need(req);
        if (user.usertype != 2 || !Tasks.canSee(req.state, task, user)) {
            return StubServer.fail(403, "只有这个班级的学生可以提交作业");
        }
        if (task.taskStatus == 2) {
            return StubServer.fail(400, "作业已结束, 不能再提交");
        }
        Tasks.Result result = new Tasks.Result();
        switch (task.attachMode) {
            case 3:
                submitWords(req, task, result);
                break;
            case 4:
                submitRead(req, task, result);
                break;
            default:
                submitNormal(req, task, result);
                break;
        }
        Tasks.Result last = task.result(user.uuid);
        if (last != null) {
            result.readDatetime = last.readDatetime;
        }
        result.stuTaskStatus = 2;
        result.commitDatetime = Tasks.now();
        task.results.put(user.uuid, result);
        JSONObject json = StubServer.ok();
        json.put("message", "提交成功");
        return json;
    }

    private static void submitWords(Req req, Tasks.Task task, Tasks.Result result) {
        Object content;
        try {
            content = JSON.parse(req.need("content"));
        } catch (JSONException e) {
            throw new StubServer.Fail(400, "测试结果格式不正确");
        }
        JSONArray entries = content instanceof JSONObject ? ((JSONObject) content).getJSONArray("result")
                : content instanceof JSONArray ? (JSONArray) content : null;
        if (entries == null || entries.isEmpty()) {
            throw new StubServer.Fail(400, "测试结果不能为空");
        }
        int wrong = 0;
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            Tasks.WordResult wr = new Tasks.WordResult();
            wr.enwordId = entry.getString("enwordId");
            if (!task.wordIds.contains(wr.enwordId)) {
                throw new StubServer.Fail(400, "单词不在这个作业里: " + wr.enwordId);
            }
            wr.wrongCount = entry.getIntValue("wrongCount");
            JSONArray types = entry.getJSONArray("wrongType");
            for (int j = 0; types != null && j < types.size(); j++) {
                wr.wrongType.add(types.getIntValue(j));
            }
            wrong += wr.wrongCount;
            result.words.add(wr);
        }
        result.costTime = req.intParam("costTime", 0);
        int asked = result.words.size() * 4;
        result.machineScore = Math.max(0, (asked - wrong) * 100 / asked);
    }

    private static void submitRead(Req req, Tasks.Task task, Tasks.Result result) {
        JSONObject content;
        try {
            content = JSON.parseObject(req.need("content"));
        } catch (JSONException e) {
            throw new StubServer.Fail(400, "朗读结果格式不正确");
        }
        Req.Upload file = req.file("file");
        if (file == null || file.bytes.length == 0) {
            throw new StubServer.Fail(400, "缺少朗读录音");
        }
        Tasks.ReadResult text = new Tasks.ReadResult();
        text.filePath = req.state.store("read", file);
        text.totalScore = content.getIntValue("totalScore");
        text.wrongCount = content.getIntValue("wrongCount");
        text.wordCount = content.getIntValue(content.containsKey("wordsCount") ? "wordsCount" : "wordCount");
        JSONArray sentences = content.getJSONArray("result");
        if (sentences != null) {
            text.result = sentences;
        }
        result.text = text;
        result.machineScore = text.totalScore;
    }

    private static void submitNormal(Req req, Tasks.Task task, Tasks.Result result) {
        result.commitContent = req.param("textcontent", "");
        // attachment1, attachment2, ... in the order of their numbers
        List<Req.Upload> uploads = new ArrayList<Req.Upload>();
        for (int i = 1; i <= req.files().size(); i++) {
            Req.Upload file = req.file("attachment" + i);
            if (file != null) {
                result.attachments.add(req.state.store("task", file));
                uploads.add(file);
            }
        }
        // the picked documents and micro-courses (docs, micro_courses) and the answer's attachments: ReplyArea
        ReplyArea.keepItems(req, task, uploads, result);
    }
}
