/*
 * 服务器替身 (stand-in for the app's server): the teacher's side of tasks — assigning a task
 * (create.json) with its material picked from the textbooks (getworkbooks / getwordlist /
 * gettextlist), the scanned pages sent after it as the task's comments, a task's word list,
 * following the replies (result/check.json, getfeedback.html, submitrating.html, sendcomment.json,
 * updatetaskstatus.html) and the word and reading statistics. Everything about replies is
 * computed from what the students submitted (Tasks.Result, see Tasks; a normal answer's
 * attachments as ReplyArea keeps them in State.replyItems).
 * The textbooks are seeded from the seed.json key "workbooks" (Workbook below); their chapters
 * name words of the word bank (State.words) and texts (State.readtexts) by id.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TeacherTaskArea {

    /** 一本教材: type 1 单词, 2 课文 */
    public static class Workbook {
        public String workbookId;
        public String name;
        public int type;
        public List<Chapter> chapters = new ArrayList<Chapter>();
    }

    /** 教材的一个章节和它的单词 (enwordId) 或课文 (readtextId) */
    public static class Chapter {
        public int id;
        public String name;
        public int level = 1;
        public int sequence;
        public int parentId;
        public List<String> wordIds = new ArrayList<String>();
        public List<Long> readtextIds = new ArrayList<Long>();
    }

    /** 作业下的一条讨论; 从扫描页面布置的作业, 每一页是一条带图片的讨论 */
    public static class Comment {
        public int id;
        public int taskId;
        public String uuid;
        public String content;
        public String image;
        public String datetime;
    }

    /** 回复的附件中 app 读的键 (Attachment.getAttachmentFormJSONArray) */
    static final String[] ATTACHMENT_KEYS = {"item_id", "item_type", "item_name", "file_id", "file_extend_name",
            "file_size", "meta_duration", "to_mp4_status", "to_youku_status", "youku_file_id", "url", "cover_url"};

    /** 朗读中低于这个分数 (满分 5) 的单词算读错, 与 app 的朗读页一致 */
    static final float WRONG_WORD_SCORE = 2;

    public static void install() {
        StubServer.route("/app/task/create.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return create(req);
            }
        });
        StubServer.route("/app/task/submitcomments.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return submitComments(req);
            }
        });
        StubServer.route("/app/task/getcomments.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return comments(req);
            }
        });
        StubServer.route("/app/resource/getworkbooks.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return workbooks(req);
            }
        });
        StubServer.route("/app/resource/getwordlist.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return wordList(req);
            }
        });
        StubServer.route("/app/resource/gettextlist.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return textList(req);
            }
        });
        StubServer.route("/app/task/getwordlistdetail.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return taskWords(req);
            }
        });
        StubServer.route("/app/task/result/check.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return check(req);
            }
        });
        StubServer.route("/app/task/updatetaskstatus.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return updateStatus(req);
            }
        });
        StubServer.route("/app/task/getfeedback.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return feedback(req);
            }
        });
        StubServer.route("/app/task/submitrating.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return rating(req);
            }
        });
        StubServer.route("/app/task/sendcomment.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return sendComment(req);
            }
        });
        StubServer.route("/api2/task/word/stat.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return wordStat(req);
            }
        });
        StubServer.route("/api2/task/word/wrongdetail.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return wrongWordDetail(req);
            }
        });
        StubServer.route("/api2/task/readtext/rank.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return readRank(req);
            }
        });
        StubServer.route("/api2/task/readtext/wrongword.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return readWrongWords(req);
            }
        });
    }

    // ---- 布置作业 ----

    /**
     * classId, title, taskContent, taskDesc (作业材料 JSON: 单词作业 {"words":[{"id","word"}]}, 朗读作业
     * {"readtext":{"id","title","content"}}, 普通作业可带老师自己的文档和微课 {"docs":[{"itemId","itemName"}],
     * "micro_courses":[...]}), taskFinishDatetime
     * (yyyy-MM-dd HH:mm), taskStatus, tasktype (1 普通, 3 单词, 4 朗读), uuid. 应答新作业 task.
     */
    static JSONObject create(Req req) {
        Account user = req.user();
        if (user.usertype != 1) {
            return StubServer.fail(403, "只有老师可以布置作业");
        }
        SchoolClass c = Tasks.schoolClass(req.state, req.intParam("classId", 0));
        if (c == null || c.status != 1) {
            return StubServer.fail(404, "班级不存在");
        }
        if (!user.uuid.equals(c.creatorUuid)) {
            return StubServer.fail(403, "只能给自己的班级布置作业");
        }
        String title = req.param("title", "").trim();
        if (title.isEmpty()) {
            return StubServer.fail(400, "作业标题不能为空");
        }
        JSONObject desc;
        try {
            String text = req.param("taskDesc", "").trim();
            desc = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        } catch (JSONException e) {
            return StubServer.fail(400, "作业材料格式不正确");
        }
        int type = req.intParam("tasktype", 1);
        List<String> wordIds = new ArrayList<String>();
        Tasks.Readtext readtext = null;
        List<JSONObject> attachments = new ArrayList<JSONObject>();
        if (type == 3) {
            JSONArray words = desc.getJSONArray("words");
            for (int i = 0; words != null && i < words.size(); i++) {
                String id = words.getJSONObject(i).getString("id");
                if (Tasks.word(req.state, id) == null) {
                    return StubServer.fail(400, "单词不存在: " + words.getJSONObject(i).getString("word"));
                }
                wordIds.add(id);
            }
            if (wordIds.isEmpty()) {
                return StubServer.fail(400, "请选择单词");
            }
        } else if (type == 4) {
            JSONObject text = desc.getJSONObject("readtext");
            String content = text == null ? "" : text.getString("content");
            if (content == null || content.trim().isEmpty()) {
                return StubServer.fail(400, "朗读课文不能为空");
            }
            readtext = text.getLongValue("id") > 0 ? Tasks.readtext(req.state, text.getLongValue("id")) : null;
            if (readtext == null) {
                // 老师自己输入的课文
                readtext = new Tasks.Readtext();
                readtext.readtextId = req.state.newId();
                readtext.title = text.getString("title") != null ? text.getString("title") : title;
                readtext.content = content.trim();
                req.state.readtexts.add(readtext);
            }
        } else {
            for (int mode = 1; mode <= 2; mode++) {
                JSONArray items = desc.getJSONArray(mode == 1 ? "docs" : "micro_courses");
                for (int i = 0; items != null && i < items.size(); i++) {
                    attachments.add(ReplyArea.pick(req.state, user, Collections.<JSONObject>emptyList(),
                            items.getJSONObject(i).getIntValue("itemId"), mode));
                }
            }
        }

        Tasks.Task task = Tasks.newTask(req.state, user, c.classId, title, req.param("taskContent", ""),
                type == 3 ? 3 : type == 4 ? 4 : 99, type == 3 ? 3 : type == 4 ? 4 : 0);
        task.wordIds.addAll(wordIds);
        task.attachments.addAll(attachments);
        if (readtext != null) {
            task.readtextId = readtext.readtextId;
        }
        task.taskStatus = req.intParam("taskStatus", 1);
        String finish = req.param("taskFinishDatetime", "");
        task.finishDatetime = finish.isEmpty() ? null : finish.length() == 16 ? finish + ":00" : finish;
        JSONObject json = StubServer.ok();
        json.put("message", "布置成功");
        json.put("task", Tasks.taskJson(req.state, task, user));
        return json;
    }

    /** 作业的讨论 (multipart): taskid, classid, content, attachment1.. 或 image 图片, uuid */
    static JSONObject submitComments(Req req) {
        Account user = req.user();
        Tasks.Task task = Tasks.need(req);
        if (!Tasks.canSee(req.state, task, user)) {
            return StubServer.fail(403, "你不在这个作业的班级里");
        }
        List<String> images = new ArrayList<String>();
        for (int i = 1; i <= req.files().size(); i++) {
            Req.Upload file = req.file("attachment" + i);
            if (file != null) {
                images.add(req.state.store("comment", file));
            }
        }
        if (req.file("image") != null) {
            images.add(req.state.store("comment", req.file("image")));
        }
        String content = req.param("content", "").trim();
        if (content.isEmpty() && images.isEmpty()) {
            return StubServer.fail(400, "评论内容不能为空");
        }
        Comment first = null;
        for (int i = 0; i < Math.max(1, images.size()); i++) {
            Comment comment = new Comment();
            comment.id = req.state.newId();
            comment.taskId = task.taskId;
            comment.uuid = user.uuid;
            comment.content = i == 0 ? content : "";
            comment.image = images.isEmpty() ? null : images.get(i);
            comment.datetime = Tasks.now();
            req.state.taskComments.add(comment);
            if (first == null) {
                first = comment;
            }
        }
        JSONObject json = StubServer.ok();
        json.put("comment", commentJson(req.state, first));
        return json;
    }

    /** taskid, classid, last_offset_id (只要比它新的之前的, 空为从最新起), uuid: 从新到旧 */
    static JSONObject comments(Req req) {
        Account user = req.user();
        Tasks.Task task = Tasks.need(req);
        if (!Tasks.canSee(req.state, task, user)) {
            return StubServer.fail(403, "你不在这个作业的班级里");
        }
        String last = req.param("last_offset_id", "");
        int before = last.isEmpty() ? Integer.MAX_VALUE : req.intParam("last_offset_id", 0);
        JSONArray list = new JSONArray();
        for (int i = req.state.taskComments.size() - 1; i >= 0; i--) {
            Comment comment = req.state.taskComments.get(i);
            if (comment.taskId == task.taskId && comment.id < before) {
                list.add(commentJson(req.state, comment));
            }
        }
        JSONObject json = StubServer.ok();
        json.put("comments", list);
        return json;
    }

    static JSONObject commentJson(State state, Comment comment) {
        Account author = state.userByUuid(comment.uuid);
        String avatar = author == null ? Account.DEFAULT_AVATAR : author.userAvatar;
        JSONObject json = new JSONObject(true);
        json.put("task_comments_id", String.valueOf(comment.id));
        json.put("content", comment.content);
        json.put("img_content_cover", comment.image);
        json.put("img_content", comment.image);
        json.put("user_id", comment.uuid);
        json.put("uuid", comment.uuid);
        json.put("nickname", author == null ? "" : author.userName);
        json.put("comments_datetime", comment.datetime);
        json.put("header25", avatar);
        json.put("header50", avatar);
        json.put("header75", avatar);
        json.put("header100", avatar);
        return json;
    }

    // ---- 教材 ----

    static Workbook workbook(Req req) {
        String id = req.need("workbookId");
        for (Workbook book : req.state.workbooks) {
            if (book.workbookId.equals(id)) {
                return book;
            }
        }
        throw new StubServer.Fail(404, "教材不存在");
    }

    /** 教材的章节: 给了 categoryId 时只有那一章, 否则整本 */
    static List<Chapter> chapters(Req req, Workbook book) {
        String categoryId = req.param("categoryId", "");
        if (categoryId.isEmpty()) {
            return book.chapters;
        }
        for (Chapter chapter : book.chapters) {
            if (categoryId.equals(String.valueOf(chapter.id))) {
                return Collections.singletonList(chapter);
            }
        }
        throw new StubServer.Fail(404, "章节不存在");
    }

    /** type (1 单词, 2 课文), uuid: items[]{item_id, item_name, contents[] 章节} */
    static JSONObject workbooks(Req req) {
        req.user();
        int type = req.intParam("type", 1);
        JSONArray items = new JSONArray();
        for (Workbook book : req.state.workbooks) {
            if (book.type != type) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("item_id", book.workbookId);
            item.put("item_name", book.name);
            JSONArray contents = new JSONArray();
            for (Chapter chapter : book.chapters) {
                JSONObject content = new JSONObject(true);
                content.put("sys_category_id", chapter.id);
                content.put("sys_category_name", chapter.name);
                content.put("level", chapter.level);
                content.put("sequence", chapter.sequence);
                content.put("parent_sys_category_id", chapter.parentId);
                contents.add(content);
            }
            item.put("contents", contents);
            items.add(item);
        }
        JSONObject json = StubServer.ok();
        json.put("items", items);
        return json;
    }

    /** workbookId, 可选 categoryId, uuid: words[]{id, word, translation} */
    static JSONObject wordList(Req req) {
        req.user();
        Workbook book = workbook(req);
        JSONArray words = new JSONArray();
        for (Chapter chapter : chapters(req, book)) {
            for (String id : chapter.wordIds) {
                Tasks.Word word = Tasks.word(req.state, id);
                if (word != null) {
                    words.add(wordJson(word));
                }
            }
        }
        JSONObject json = StubServer.ok();
        json.put("words", words);
        return json;
    }

    /** workbookId, 可选 categoryId, uuid: readtext[]{id, title, content} */
    static JSONObject textList(Req req) {
        req.user();
        Workbook book = workbook(req);
        JSONArray texts = new JSONArray();
        for (Chapter chapter : chapters(req, book)) {
            for (Long id : chapter.readtextIds) {
                Tasks.Readtext text = Tasks.readtext(req.state, id);
                if (text != null) {
                    JSONObject one = new JSONObject(true);
                    one.put("id", text.readtextId);
                    one.put("title", text.title);
                    one.put("content", text.content);
                    texts.add(one);
                }
            }
        }
        JSONObject json = StubServer.ok();
        json.put("readtext", texts);
        return json;
    }

    static JSONObject wordJson(Tasks.Word word) {
        JSONObject json = new JSONObject(true);
        json.put("id", Integer.parseInt(word.enwordId));
        json.put("word", word.name);
        json.put("translation", word.meaning);
        return json;
    }

    /** taskid, uuid: 作业的单词 words[]{id, word, translation} */
    static JSONObject taskWords(Req req) {
        Account user = req.user();
        Tasks.Task task = Tasks.need(req);
        if (!Tasks.canSee(req.state, task, user)) {
            return StubServer.fail(403, "你不在这个作业的班级里");
        }
        JSONArray words = new JSONArray();
        for (String id : task.wordIds) {
            Tasks.Word word = Tasks.word(req.state, id);
            if (word != null) {
                words.add(wordJson(word));
            }
        }
        JSONObject json = StubServer.ok();
        json.put("words", words);
        return json;
    }

    // ---- 学生的回复 ----

    /** 作业参数对应的作业, 只给布置它的老师 */
    static Tasks.Task ownTask(Req req) {
        Account user = req.user();
        Tasks.Task task = Tasks.need(req);
        if (!user.uuid.equals(task.creatorUuid)) {
            throw new StubServer.Fail(403, "只有布置作业的老师可以查看");
        }
        return task;
    }

    static boolean committed(Tasks.Result r) {
        return r != null && (r.stuTaskStatus == 2 || r.stuTaskStatus == 3);
    }

    /** 班级里的学生 (不含老师), 按加入顺序 */
    static List<Account> students(State state, Tasks.Task task) {
        List<Account> list = new ArrayList<Account>();
        SchoolClass c = Tasks.schoolClass(state, task.classId);
        for (String uuid : c == null ? new ArrayList<String>() : c.memberUuids) {
            Account student = state.userByUuid(uuid);
            if (student != null) {
                list.add(student);
            }
        }
        return list;
    }

    /** taskId, 可选 classId, uuid: 已提交 checked[] 和未提交 uncheck[] 的学生 {userId, userName, userAvatar} */
    static JSONObject check(Req req) {
        Tasks.Task task = ownTask(req);
        JSONArray checked = new JSONArray();
        JSONArray uncheck = new JSONArray();
        for (Account student : students(req.state, task)) {
            JSONObject one = new JSONObject(true);
            one.put("userId", student.uuid);
            one.put("userName", student.userName);
            one.put("userAvatar", student.userAvatar);
            (committed(task.result(student.uuid)) ? checked : uncheck).add(one);
        }
        JSONObject json = StubServer.ok();
        json.put("checked", checked);
        json.put("uncheck", uncheck);
        return json;
    }

    /** classid, taskid, taskstatus (1 进行中, 2 已结束), uuid */
    static JSONObject updateStatus(Req req) {
        Tasks.Task task = ownTask(req);
        int status = req.intParam("taskstatus", 0);
        if (status != 1 && status != 2) {
            return StubServer.fail(400, "作业状态不正确");
        }
        task.taskStatus = status;
        JSONObject json = StubServer.ok();
        json.put("taskStatus", status);
        return json;
    }

    /** 提交了的学生的结果; 没有提交时应答 404 */
    static Tasks.Result reply(Tasks.Task task, String studentUuid) {
        Tasks.Result r = task.result(studentUuid);
        if (!committed(r)) {
            throw new StubServer.Fail(404, "这个学生还没有提交作业");
        }
        return r;
    }

    /**
     * class_id, reply_uuid (学生), taskid, uuid: 老师查看一个学生的回复. 共有: uuid, liked, feedback,
     * text, attachments[]; 单词作业 words[]{item_word_id, item_word, wrong_count}, cost_time; 朗读作业
     * readtext[]{detail[]{text, type, score}}, machinescore, original_readtext{content}; 扫描的作业
     * scanpaper{score, notes[]}.
     */
    static JSONObject feedback(Req req) {
        Tasks.Task task = ownTask(req);
        String studentUuid = req.need("reply_uuid");
        Tasks.Result r = reply(task, studentUuid);
        JSONObject json = StubServer.ok();
        json.put("uuid", studentUuid);
        json.put("liked", r.liked);
        json.put("feedback", r.feedbackContent);
        json.put("text", r.commitContent);
        JSONArray attachments = new JSONArray();
        // a normal answer's attachments as ReplyArea keeps them (uploads, documents, micro-courses)
        for (JSONObject item : req.state.replyItems) {
            if (item.getIntValue("taskId") == task.taskId && studentUuid.equals(item.getString("uuid"))) {
                JSONObject one = new JSONObject(true);
                for (String key : ATTACHMENT_KEYS) {
                    if (item.containsKey(key)) {
                        one.put(key, item.get(key));
                    }
                }
                attachments.add(one);
            }
        }
        if (attachments.isEmpty()) {
            for (String url : r.attachments) {
                attachments.add(attachmentJson(req.state, attachments.size() + 1, url));
            }
        }
        if (r.text != null && r.text.filePath != null) {
            attachments.add(attachmentJson(req.state, attachments.size() + 1, r.text.filePath));
        }
        json.put("attachments", attachments);
        if (task.attachMode == 3) {
            JSONArray words = new JSONArray();
            for (Tasks.WordResult wr : r.words) {
                Tasks.Word word = Tasks.word(req.state, wr.enwordId);
                JSONObject one = new JSONObject(true);
                one.put("item_word_id", Integer.parseInt(wr.enwordId));
                one.put("item_word", word == null ? "" : word.name);
                one.put("wrong_count", wr.wrongCount);
                words.add(one);
            }
            json.put("words", words);
            json.put("cost_time", r.costTime);
        } else if (task.attachMode == 4) {
            Tasks.Readtext text = Tasks.readtext(req.state, task.readtextId);
            json.put("readtext", readDetail(r, text == null ? "" : text.content));
            json.put("machinescore", r.machineScore);
            if (text != null) {
                JSONObject original = new JSONObject(true);
                original.put("id", text.readtextId);
                original.put("title", text.title);
                original.put("content", text.content);
                json.put("original_readtext", original);
            }
        } else if (task.attachMode == 1 || task.attachMode == 2) {
            json.put("scanpaper", scanpaper(task, r));
        }
        return json;
    }

    /** A scanned task's answer, also in the student's getmywork: score, notes[] (one a handed-in page) */
    static JSONObject scanpaper(Tasks.Task task, Tasks.Result r) {
        JSONObject scanpaper = new JSONObject(true);
        scanpaper.put("score", r.checkStatus == 2 ? r.checkScore : r.machineScore);
        JSONArray notes = new JSONArray();
        for (int i = 0; i < r.attachments.size(); i++) {
            JSONObject note = new JSONObject(true);
            note.put("isRight", 0);
            note.put("itemExamId", task.taskId * 100 + i + 1);
            note.put("masterFlag", 0);
            note.put("noteImgurl", r.attachments.get(i));
            note.put("reasonType", 0);
            notes.add(note);
        }
        scanpaper.put("notes", notes);
        return scanpaper;
    }

    static JSONObject attachmentJson(State state, int id, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        State.StoredFile file = state.file(url.startsWith(StubServer.BASE_URL) ? url.substring(StubServer.BASE_URL.length()) : url);
        JSONObject json = new JSONObject(true);
        json.put("item_id", id);
        json.put("item_type", 1);
        json.put("item_name", name);
        json.put("file_id", id);
        json.put("file_extend_name", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        json.put("file_size", file == null ? 0 : file.bytes.length);
        json.put("url", url);
        return json;
    }

    /**
     * 朗读结果每句的单词 [{detail:[{text, type (1 读错), score (满分 10)}]}]; 评测给的是小写的词,
     * text 是它在课文 content 里 (按顺序, 不分大小写找到) 的写法
     */
    static JSONArray readDetail(Tasks.Result r, String content) {
        JSONArray lines = new JSONArray();
        JSONArray sentences = r.text == null ? new JSONArray() : r.text.result;
        String lower = content.toLowerCase(Locale.ROOT);
        int offset = 0;
        for (int i = 0; i < sentences.size(); i++) {
            JSONArray words = sentences.getJSONObject(i).getJSONArray("sentenceResult");
            JSONArray detail = new JSONArray();
            for (int j = 0; words != null && j < words.size(); j++) {
                JSONObject word = words.getJSONObject(j);
                float score = word.getFloatValue("score");
                String text = word.getString("content");
                int at = lower.indexOf(text, offset);
                if (at >= 0) {
                    offset = at + text.length();
                    text = content.substring(at, offset);
                }
                JSONObject one = new JSONObject(true);
                one.put("text", text);
                one.put("type", score < WRONG_WORD_SCORE ? 1 : 0);
                one.put("score", score * 2);
                detail.add(one);
            }
            JSONObject line = new JSONObject(true);
            line.put("detail", detail);
            lines.add(line);
        }
        return lines;
    }

    /** class_id, like (1 赞, 0 取消), taskid, to_uuid (学生), uuid */
    static JSONObject rating(Req req) {
        Tasks.Task task = ownTask(req);
        Tasks.Result r = reply(task, req.need("to_uuid"));
        int like = req.intParam("like", 1);
        if (like != 0 && like != 1) {
            return StubServer.fail(400, "参数不正确: like");
        }
        r.liked = like;
        JSONObject json = StubServer.ok();
        json.put("liked", like);
        return json;
    }

    /** taskId, studentId, comment, uuid: 老师给学生的回复写评语 */
    static JSONObject sendComment(Req req) {
        Tasks.Task task = ownTask(req);
        Tasks.Result r = reply(task, req.need("studentId"));
        String comment = req.param("comment", "").trim();
        if (comment.isEmpty()) {
            return StubServer.fail(400, "评语不能为空");
        }
        r.feedbackContent = comment;
        r.feedbackStatus = 1;
        r.feedbackDatetime = Tasks.now();
        if (r.checkStatus == 0) {
            r.checkStatus = 1;
            r.checkDatetime = r.feedbackDatetime;
        }
        JSONObject json = StubServer.ok();
        json.put("message", "评语已发送");
        return json;
    }

    // ---- 统计 ----

    /** taskid, classid, uuid: 单词作业每个错词 words[]{item_word_id, word, num_wrong_count, num_wrong_user}, 错得多的在前 */
    static JSONObject wordStat(Req req) {
        Tasks.Task task = ownTask(req);
        final Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
        for (String id : task.wordIds) {
            counts.put(id, new int[2]);
        }
        for (Tasks.Result r : task.results.values()) {
            if (!committed(r)) {
                continue;
            }
            for (Tasks.WordResult wr : r.words) {
                int[] count = counts.get(wr.enwordId);
                if (count != null && wr.wrongCount > 0) {
                    count[0] += wr.wrongCount;
                    count[1]++;
                }
            }
        }
        List<String> wrong = new ArrayList<String>();
        for (Map.Entry<String, int[]> entry : counts.entrySet()) {
            if (entry.getValue()[0] > 0) {
                wrong.add(entry.getKey());
            }
        }
        Collections.sort(wrong, new Comparator<String>() {
            public int compare(String a, String b) {
                return counts.get(b)[0] - counts.get(a)[0];
            }
        });
        JSONArray words = new JSONArray();
        for (String id : wrong) {
            Tasks.Word word = Tasks.word(req.state, id);
            JSONObject one = new JSONObject(true);
            one.put("item_word_id", Integer.parseInt(id));
            one.put("word", word == null ? "" : word.name);
            one.put("num_wrong_count", counts.get(id)[0]);
            one.put("num_wrong_user", counts.get(id)[1]);
            words.add(one);
        }
        JSONObject json = StubServer.ok();
        json.put("words", words);
        return json;
    }

    /** taskid, classid, wordid, uuid: 错了这个词的学生 details[]{nickname, student_uuid, wrong_count} */
    static JSONObject wrongWordDetail(Req req) {
        Tasks.Task task = ownTask(req);
        String wordId = req.need("wordid");
        JSONArray details = new JSONArray();
        for (Map.Entry<String, Tasks.Result> entry : task.results.entrySet()) {
            if (!committed(entry.getValue())) {
                continue;
            }
            for (Tasks.WordResult wr : entry.getValue().words) {
                if (wr.enwordId.equals(wordId) && wr.wrongCount > 0) {
                    Account student = req.state.userByUuid(entry.getKey());
                    JSONObject one = new JSONObject(true);
                    one.put("nickname", student == null ? "" : student.userName);
                    one.put("student_uuid", entry.getKey());
                    one.put("wrong_count", wr.wrongCount);
                    details.add(one);
                }
            }
        }
        JSONObject json = StubServer.ok();
        json.put("details", details);
        return json;
    }

    /** taskid, classid, uuid: 班级学生的朗读分数 scores[]{nickname, student_uuid, score (未提交为 null)}, 高分在前 */
    static JSONObject readRank(Req req) {
        final Tasks.Task task = ownTask(req);
        List<Account> students = students(req.state, task);
        Collections.sort(students, new Comparator<Account>() {
            public int compare(Account a, Account b) {
                return score(task, b) - score(task, a);
            }
        });
        JSONArray scores = new JSONArray();
        for (Account student : students) {
            JSONObject one = new JSONObject(true);
            one.put("nickname", student.userName);
            one.put("student_uuid", student.uuid);
            one.put("score", score(task, student) < 0 ? null : score(task, student));
            scores.add(one);
        }
        JSONObject json = StubServer.ok();
        json.put("scores", scores);
        return json;
    }

    /** 学生的朗读分数; 没有提交为 -1 */
    static int score(Tasks.Task task, Account student) {
        Tasks.Result r = task.result(student.uuid);
        return committed(r) && r.text != null ? r.text.totalScore : -1;
    }

    /** taskid, classid, uuid: 有人读错的单词和它的平均分 texts[]{text, score (平均分 x1000)}, 最低的在前 */
    static JSONObject readWrongWords(Req req) {
        Tasks.Task task = ownTask(req);
        final Map<String, float[]> words = new LinkedHashMap<String, float[]>();
        List<String> missed = new ArrayList<String>();
        for (Tasks.Result r : task.results.values()) {
            if (!committed(r) || r.text == null) {
                continue;
            }
            for (int i = 0; i < r.text.result.size(); i++) {
                JSONArray line = r.text.result.getJSONObject(i).getJSONArray("sentenceResult");
                for (int j = 0; line != null && j < line.size(); j++) {
                    String text = line.getJSONObject(j).getString("content");
                    float score = line.getJSONObject(j).getFloatValue("score");
                    if (text == null || "sil".equals(text) || "fil".equals(text)) {
                        continue;
                    }
                    float[] sum = words.get(text);
                    if (sum == null) {
                        words.put(text, sum = new float[2]);
                    }
                    sum[0] += score;
                    sum[1]++;
                    if (score < WRONG_WORD_SCORE && !missed.contains(text)) {
                        missed.add(text);
                    }
                }
            }
        }
        Collections.sort(missed, new Comparator<String>() {
            public int compare(String a, String b) {
                return Float.compare(words.get(a)[0] / words.get(a)[1], words.get(b)[0] / words.get(b)[1]);
            }
        });
        JSONArray texts = new JSONArray();
        for (String text : missed) {
            JSONObject one = new JSONObject(true);
            one.put("text", text);
            one.put("score", Math.round(words.get(text)[0] / words.get(text)[1] * 1000));
            texts.add(one);
        }
        JSONObject json = StubServer.ok();
        json.put("texts", texts);
        return json;
    }
}
