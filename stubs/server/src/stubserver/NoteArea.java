/*
 * 服务器替身 (stand-in for the app's server): wrong-answer book endpoints — overview, statistics by
 * error reason, the list of wrong questions (by source, tag or reason, filtered by type and
 * mastered state, 20 a page), mastering, a question's detail, setting its reasons and tags, its
 * explanation micro-course, classmates' answers and votes on them, and adding a question of a task's
 * workbook to the book. All answers come from NoteBook (state.notebook); additions, masters, reasons,
 * tags and votes change later answers.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoteArea {

    /** 错题列表每页条数 (与 app 的 pageSize 一致) */
    static final int PAGE_SIZE = 20;

    public static void install() {
        StubServer.route("/api2/task/notes/getnotesinfo.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return notesInfo(req);
            }
        });
        StubServer.route("/api2/task/notes/getstatbynotesource.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return statByReason(req);
            }
        });
        StubServer.route("/api2/task/notes/getnotelist.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return noteList(req);
            }
        });
        StubServer.route("/api2/task/notes/masternote.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return master(req);
            }
        });
        StubServer.route("/api2/task/notes/getnotedetail.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return detail(req);
            }
        });
        StubServer.route("/api2/task/notes/updatereasontype.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return updateReasons(req);
            }
        });
        StubServer.route("/api2/task/notes/updateexamtags.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return updateTags(req);
            }
        });
        StubServer.route("/api2/task/favoritemexam.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return favor(req);
            }
        });
        StubServer.route("/api4/ctb/viewmicrocourse.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return microCourse(req);
            }
        });
        StubServer.route("/api4/ctb/getanswers.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return answers(req);
            }
        });
        StubServer.route("/api4/ctb/voteanswer.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return vote(req);
            }
        });
    }

    private static NoteBook book(Req req) {
        return req.state.notebook;
    }

    /** uuid: 错题本概况 — 来源、标签(各自题数)、统计、科目、错因分类 */
    static JSONObject notesInfo(Req req) {
        Account user = req.user();
        NoteBook book = book(req);
        List<NoteBook.Note> notes = book.notesOf(user.uuid);

        JSONArray froms = new JSONArray();
        for (NoteBook.Source source : book.examFroms) {
            int count = 0;
            for (NoteBook.Note note : notes) {
                if (source.examFromId.equals(note.examFromId)) {
                    count++;
                }
            }
            if (count > 0) {
                JSONObject json = new JSONObject(true);
                json.put("examFromId", source.examFromId);
                json.put("examFromName", source.examFromName);
                json.put("examCount", count);
                froms.add(json);
            }
        }

        JSONArray tags = new JSONArray();
        for (NoteBook.Tag tag : book.tagsOf(user.uuid)) {
            int count = 0;
            for (NoteBook.Note note : notes) {
                if (note.tagIds.contains(tag.examTagId)) {
                    count++;
                }
            }
            JSONObject json = new JSONObject(true);
            json.put("examTagId", tag.examTagId);
            json.put("examTagName", tag.examTagName);
            json.put("examCount", count);
            tags.add(json);
        }

        int master = 0;
        int week = 0;
        int weekMaster = 0;
        List<Integer> subjectIds = new ArrayList<Integer>();
        for (NoteBook.Note note : notes) {
            if (note.masterFlag == 1) {
                master++;
            }
            if (note.thisWeek()) {
                week++;
                if (note.masterFlag == 1) {
                    weekMaster++;
                }
            }
            if (!subjectIds.contains(note.subjectId)) {
                subjectIds.add(note.subjectId);
            }
        }
        JSONObject stat = new JSONObject(true);
        stat.put("masterCount", master);
        stat.put("noteCount", notes.size());
        stat.put("weekMasterCount", weekMaster);
        stat.put("weekNoteCount", week);

        JSONArray subjects = new JSONArray();
        for (NoteBook.Subject subject : book.subjects) {
            if (subjectIds.contains(subject.subjectId)) {
                JSONObject json = new JSONObject(true);
                json.put("subjectId", subject.subjectId);
                json.put("subjectName", subject.subjectName);
                subjects.add(json);
            }
        }

        JSONArray reasons = new JSONArray();
        for (NoteBook.Reason reason : book.sysReasons) {
            JSONObject json = new JSONObject(true);
            json.put("sysReasonId", reason.sysReasonId);
            json.put("sysReasonName", reason.sysReasonName);
            json.put("description", reason.description);
            json.put("level", reason.level);
            reasons.add(json);
        }

        JSONObject json = StubServer.ok();
        json.put("examFroms", froms);
        json.put("examTags", tags);
        json.put("noteStat", stat);
        json.put("subjects", subjects);
        json.put("sysReasons", reasons);
        return json;
    }

    /** uuid: 每个错因分类下的题数 */
    static JSONObject statByReason(Req req) {
        Account user = req.user();
        NoteBook book = book(req);
        List<NoteBook.Note> notes = book.notesOf(user.uuid);
        JSONArray result = new JSONArray();
        for (NoteBook.Reason reason : book.sysReasons) {
            int count = 0;
            for (NoteBook.Note note : notes) {
                if (note.sysReasonIds.contains(reason.sysReasonId)) {
                    count++;
                }
            }
            JSONObject json = new JSONObject(true);
            json.put("sysReasonId", reason.sysReasonId);
            json.put("sysReasonName", reason.sysReasonName);
            json.put("examCount", count);
            result.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("result", result);
        return json;
    }

    /**
     * examFromId 或 examTagId (不给时不按来源/标签筛选), examType (0 全部, 1..5 题型, 6 其他),
     * masterFlag (0 全部, 1 已掌握, 2 未掌握), sysReasonId (可选), page (从 1 起), uuid
     */
    static JSONObject noteList(Req req) {
        Account user = req.user();
        NoteBook book = book(req);
        String examFromId = req.param("examFromId");
        String examTagId = req.param("examTagId");
        int examType = req.intParam("examType", 0);
        int masterFlag = req.intParam("masterFlag", 0);
        String sysReasonId = req.param("sysReasonId", "");
        int page = req.intParam("page", 1);
        if (page < 1) {
            throw new StubServer.Fail(400, "页码不正确");
        }
        Integer tagId = null;
        if (examTagId != null) {
            try {
                tagId = Integer.valueOf(examTagId.trim());
            } catch (NumberFormatException e) {
                throw new StubServer.Fail(400, "标签不存在");
            }
        }
        List<NoteBook.Note> matched = new ArrayList<NoteBook.Note>();
        for (NoteBook.Note note : book.notesOf(user.uuid)) {
            if (examFromId != null && !examFromId.equals(note.examFromId)) {
                continue;
            }
            if (tagId != null && !note.tagIds.contains(tagId)) {
                continue;
            }
            if (examType >= 1 && examType <= 5 && note.examType != examType) {
                continue;
            }
            if (examType == 6 && note.examType >= 1 && note.examType <= 5) {
                continue;
            }
            if (masterFlag == 1 && note.masterFlag != 1 || masterFlag == 2 && note.masterFlag == 1) {
                continue;
            }
            if (!sysReasonId.isEmpty() && !note.sysReasonIds.contains(sysReasonId)) {
                continue;
            }
            matched.add(note);
        }
        JSONArray exams = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < matched.size() && i < page * PAGE_SIZE; i++) {
            NoteBook.Note note = matched.get(i);
            JSONObject json = new JSONObject(true);
            json.put("itemExamId", note.itemExamId);
            json.put("examType", note.examType);
            json.put("examImgurl", image(req, note));
            json.put("createDatetime", note.created());
            json.put("masterFlag", note.masterFlag);
            json.put("subjectId", note.subjectId);
            json.put("noteTags", tags(book, user, note));
            json.put("sysReasons", reasons(book, note));
            exams.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("exams", exams);
        return json;
    }

    /** itemExamId, masterFlag (1 已掌握, 0 未掌握), uuid */
    static JSONObject master(Req req) {
        Account user = req.user();
        NoteBook.Note note = need(req, user);
        int flag = req.intParam("masterFlag", -1);
        if (flag != 0 && flag != 1) {
            throw new StubServer.Fail(400, "掌握状态不正确");
        }
        note.masterFlag = flag;
        JSONObject json = StubServer.ok();
        json.put("masterFlag", flag);
        return json;
    }

    /** itemExamId, uuid: 一道错题的详情 */
    static JSONObject detail(Req req) {
        Account user = req.user();
        NoteBook book = book(req);
        NoteBook.Note note = need(req, user);
        JSONObject exam = new JSONObject(true);
        exam.put("itemExamId", note.itemExamId);
        exam.put("createDatetime", note.created());
        JSONArray froms = new JSONArray();
        NoteBook.Source source = book.source(note.examFromId);
        if (source != null) {
            froms.add(source.examFromName);
        }
        exam.put("examFroms", froms);
        exam.put("examImgurl", image(req, note));
        exam.put("examTags", tags(book, user, note));
        JSONArray points = new JSONArray();
        for (Integer id : note.pointIds) {
            NoteBook.Point point = book.point(id);
            if (point != null) {
                JSONObject json = new JSONObject(true);
                json.put("sysCategoryId", point.sysCategoryId);
                json.put("sysCategoryName", point.sysCategoryName);
                points.add(json);
            }
        }
        exam.put("knowledgePoints", points);
        exam.put("masterFlag", note.masterFlag);
        exam.put("microCourseUrl", note.microCourseUrl);
        if (note.myAnswer != null) {
            if (note.myAnswer.answerType != 3) {
                req.state.placeholderImage(note.myAnswer.answerContent);
            }
            JSONObject answer = new JSONObject(true);
            answer.put("answerType", note.myAnswer.answerType);
            answer.put("answerContent", note.myAnswer.answerContent);
            exam.put("myAnswer", answer);
        }
        JSONArray solutions = new JSONArray();
        for (NoteBook.Solution solution : note.solutions) {
            JSONObject json = new JSONObject(true);
            json.put("solution_type_name", solution.solution_type_name);
            json.put("solution_content", solution.solution_content);
            solutions.add(json);
        }
        exam.put("solutions", solutions);
        exam.put("subjectId", note.subjectId);
        exam.put("sysReasons", reasons(book, note));
        JSONObject json = StubServer.ok();
        json.put("exam", exam);
        return json;
    }

    /** itemExamId, sysReasonIds (以逗号隔开, 空表示清除), uuid */
    static JSONObject updateReasons(Req req) {
        Account user = req.user();
        NoteBook book = book(req);
        NoteBook.Note note = need(req, user);
        List<String> ids = new ArrayList<String>();
        for (String id : req.param("sysReasonIds", "").split(",")) {
            id = id.trim();
            if (id.isEmpty() || ids.contains(id)) {
                continue;
            }
            if (book.reason(id) == null) {
                throw new StubServer.Fail(400, "错因分类不存在: " + id);
            }
            ids.add(id);
        }
        note.sysReasonIds = ids;
        JSONObject json = StubServer.ok();
        json.put("sysReasons", reasons(book, note));
        return json;
    }

    /**
     * examTags (JSON 数组字符串 [{examTagId, examTagName}], id -1 为新标签), itemExamId, uuid:
     * 把题目的标签设为这些; 新标签存为用户的标签 (同名的用原有的)。应答最终的标签及其 id。
     */
    static JSONObject updateTags(Req req) {
        Account user = req.user();
        NoteBook book = book(req);
        NoteBook.Note note = need(req, user);
        JSONArray given;
        try {
            given = JSON.parseArray(req.param("examTags", "[]"));
        } catch (JSONException e) {
            throw new StubServer.Fail(400, "标签格式不正确");
        }
        Map<Integer, NoteBook.Tag> chosen = new LinkedHashMap<Integer, NoteBook.Tag>();
        for (Object item : given) {
            if (!(item instanceof JSONObject)) {
                throw new StubServer.Fail(400, "标签格式不正确");
            }
            JSONObject json = (JSONObject) item;
            int id = json.getIntValue("examTagId");
            String name = json.getString("examTagName");
            NoteBook.Tag tag;
            if (id == -1) {
                if (name == null || name.trim().isEmpty()) {
                    throw new StubServer.Fail(400, "标签名不能为空");
                }
                tag = null;
                for (NoteBook.Tag own : book.tagsOf(user.uuid)) {
                    if (own.examTagName.equals(name.trim())) {
                        tag = own;
                    }
                }
                if (tag == null) {
                    tag = new NoteBook.Tag();
                    tag.examTagId = req.state.newId();
                    tag.examTagName = name.trim();
                    tag.ownerUuid = user.uuid;
                    book.tags.add(tag);
                }
            } else {
                tag = book.tag(user.uuid, id);
                if (tag == null) {
                    throw new StubServer.Fail(404, "标签不存在: " + id);
                }
            }
            chosen.put(tag.examTagId, tag);
        }
        note.tagIds = new ArrayList<Integer>(chosen.keySet());
        JSONObject json = StubServer.ok();
        json.put("examTags", tags(book, user, note));
        return json;
    }

    /**
     * classId, examId (作业练习册里一道题的 item_exam_id), sysReasonIds (以逗号隔开, 可空), taskId, uuid:
     * 把这道题加入自己的错题本 (来源 课后作业, 题目图片是它的题干); 已在错题本里时不变
     */
    static JSONObject favor(Req req) {
        Account user = req.user();
        NoteBook book = book(req);
        Tasks.Task task = Tasks.need(req);
        if (!Tasks.canSee(req.state, task, user)) {
            return StubServer.fail(403, "你不在这个作业的班级里");
        }
        int examId = req.intParam("examId", 0);
        JSONObject exam = task.attachWorkbookExam == null ? null : exam(task.attachWorkbookExam.getJSONArray("exams"), examId);
        if (exam == null) {
            return StubServer.fail(404, "题目不存在");
        }
        if (book.note(user.uuid, examId) == null) {
            NoteBook.Note note = new NoteBook.Note();
            note.itemExamId = examId;
            note.examId = examId;
            note.ownerUuid = user.uuid;
            note.examFromId = "task";
            note.examImgurl = exam.getString("stem");
            note.createDatetime = Tasks.now();
            for (String id : req.param("sysReasonIds", "").split(",")) {
                if (book.reason(id.trim()) != null) {
                    note.sysReasonIds.add(id.trim());
                }
            }
            book.notes.add(note);
        }
        return StubServer.ok();
    }

    /** 练习册题目树里 item_exam_id 为 id 的题, 没有时为 null */
    private static JSONObject exam(JSONArray exams, int id) {
        for (int i = 0; exams != null && i < exams.size(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            JSONObject found = exam.getIntValue("item_exam_id") == id ? exam : exam(exam.getJSONArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 作业详情的 attachment (TaskArea): 练习册的题 (副本) 标上是否已在这个用户的错题本里 (in_notebook) */
    static JSONObject markInNotebook(Req req, Account user, JSONObject attachment) {
        JSONObject workbook = attachment.getJSONObject("attachWorkbookExam");
        if (workbook != null) {
            workbook = JSON.parseObject(workbook.toJSONString());
            mark(book(req), user, workbook.getJSONArray("exams"));
            attachment.put("attachWorkbookExam", workbook);
        }
        return attachment;
    }

    private static void mark(NoteBook book, Account user, JSONArray exams) {
        for (int i = 0; exams != null && i < exams.size(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            if (exam.containsKey("item_exam_id")) {
                exam.put("in_notebook", book.note(user.uuid, exam.getIntValue("item_exam_id")) == null ? 0 : 1);
            }
            mark(book, user, exam.getJSONArray("children"));
        }
    }

    /** examid (错题的 itemExamId), uuid: 讲解微课的地址 */
    static JSONObject microCourse(Req req) {
        Account user = req.user();
        NoteBook.Note note = book(req).note(user.uuid, req.intParam("examid", 0));
        if (note == null) {
            throw new StubServer.Fail(404, "错题不存在");
        }
        if (note.microCourseUrl == null || note.microCourseUrl.isEmpty()) {
            throw new StubServer.Fail(404, "这道题没有讲解微课");
        }
        JSONObject json = StubServer.ok();
        json.put("courseURL", note.microCourseUrl);
        json.put("to_youku_status", 0);
        json.put("youku_file_id", "");
        return json;
    }

    /** examid, uuid: 同学们对这道题的答案, 带赞/踩数和我的投票 */
    static JSONObject answers(Req req) {
        Account user = req.user();
        int examId = req.intParam("examid", 0);
        JSONArray list = new JSONArray();
        for (NoteBook.Answer answer : book(req).answers) {
            if (answer.examId != examId) {
                continue;
            }
            req.state.placeholderImage(answer.avatar);
            req.state.placeholderImage(answer.studentExamImgUrl);
            JSONObject avatar = new JSONObject(true);
            avatar.put("HEADER_100", answer.avatar);
            JSONObject author = new JSONObject(true);
            author.put("uuid", answer.authorUuid);
            author.put("nickname", answer.nickname);
            author.put("avatar", avatar);
            JSONObject json = new JSONObject(true);
            json.put("studentExamId", answer.studentExamId);
            json.put("studentExamImgUrl", answer.studentExamImgUrl);
            json.put("createDatetime", answer.updateDatetime);
            json.put("updateDatetime", answer.updateDatetime);
            json.put("viewCount", answer.viewCount);
            json.put("coinCount", 0);
            json.put("hasBought", 1);
            json.put("zanCount", answer.count(1));
            json.put("caiCount", answer.count(0));
            Integer mine = answer.votes.get(user.uuid);
            json.put("voteFlag", mine == null ? "" : String.valueOf(mine));
            json.put("user", author);
            list.add(json);
        }
        JSONObject json = StubServer.ok();
        json.put("studentExams", list);
        return json;
    }

    /** answerid, vote (1 赞, 0 踩), uuid: 投票 (换票时替换原来的), 应答新的赞/踩数 */
    static JSONObject vote(Req req) {
        Account user = req.user();
        NoteBook.Answer answer = book(req).answer(req.intParam("answerid", 0));
        if (answer == null) {
            throw new StubServer.Fail(404, "答案不存在");
        }
        int vote = req.intParam("vote", -1);
        if (vote != 0 && vote != 1) {
            throw new StubServer.Fail(400, "投票不正确");
        }
        answer.votes.put(user.uuid, vote);
        JSONObject json = StubServer.ok();
        json.put("zanCount", answer.count(1));
        json.put("caiCount", answer.count(0));
        json.put("voteFlag", vote);
        return json;
    }

    /** itemExamId 参数对应的本人错题; 没有时应答 404 */
    private static NoteBook.Note need(Req req, Account user) {
        NoteBook.Note note = book(req).note(user.uuid, req.intParam("itemExamId", 0));
        if (note == null) {
            throw new StubServer.Fail(404, "错题不存在");
        }
        return note;
    }

    /** 题目图片 (替身上生成的占位图) */
    private static String image(Req req, NoteBook.Note note) {
        if (note.examImgurl == null) {
            note.examImgurl = StubServer.BASE_URL + "/upload/notes/exam_" + note.itemExamId + ".png";
        }
        req.state.placeholderImage(note.examImgurl);
        return note.examImgurl;
    }

    private static JSONArray tags(NoteBook book, Account user, NoteBook.Note note) {
        JSONArray list = new JSONArray();
        for (Integer id : note.tagIds) {
            NoteBook.Tag tag = book.tag(user.uuid, id);
            if (tag != null) {
                JSONObject json = new JSONObject(true);
                json.put("examTagId", tag.examTagId);
                json.put("examTagName", tag.examTagName);
                list.add(json);
            }
        }
        return list;
    }

    private static JSONArray reasons(NoteBook book, NoteBook.Note note) {
        JSONArray list = new JSONArray();
        for (String id : note.sysReasonIds) {
            NoteBook.Reason reason = book.reason(id);
            if (reason != null) {
                JSONObject json = new JSONObject(true);
                json.put("sysReasonId", reason.sysReasonId);
                json.put("sysReasonName", reason.sysReasonName);
                list.add(json);
            }
        }
        return list;
    }
}
