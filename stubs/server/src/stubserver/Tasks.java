/*
 * 服务器替身 (stand-in for the app's server): the task (作业) domain — tasks, the word bank, the
 * reading texts and each student's result — and the JSON the app reads about them.
 *
 * State API (other areas build on it; State keeps the lists, seeded from seed.json keys
 * "tasks", "words", "readtexts"):
 *   Tasks.find(state, taskId)            the task or null; Tasks.need(...) answers 404 instead
 *   Tasks.visibleTo(state, user)         teacher: the tasks he assigned; student: the tasks of his classes
 *   Tasks.canSee(state, task, user)      creator or member of the task's class
 *   Tasks.word(state, enwordId), Tasks.readtext(state, readtextId)
 *   Tasks.newTask(state, creator, classId, title, content, taskTypeCode, attachMode)
 *                                        adds a task (id from state.newId(), assigned now); then set
 *                                        wordIds / readtextId / attachWorkbookExam / attachExampaperExam
 *   task.results                         student uuid -> Result (one per student, replaced on resubmit);
 *                                        task.result(uuid) reads it, task.commitCount() counts status 2/3
 *   Tasks.taskJson(state, task, viewer)  camelCase Task fields (+ the viewer's stuTaskStatus & co. for students)
 *   Tasks.attachmentJson(state, task)    {"attachMode":n, one payload}; never null
 *   Tasks.resultJson(state, task, uuid)  the StudentCommitResultResponse fields of one student
 *   Tasks.wordJson(state, word)          one AttachWord
 *   Tasks.rwlx(taskTypeCode)             the app's type code RWLX_00n (list.json's task_type_filter)
 *   Tasks.prepareFiles(state)            makes the pron audio and page/word images the seed names
 *
 * A task's attachMode: 0 none (normal task), 1 workbook exam, 2 exam paper, 3 words, 4 reading
 * text. Its taskType code: 1 练习册扫描, 2 试卷扫描, 3 单词作业, 4 朗读作业, 5 书写作业, 99 其他作业.
 * A student's stuTaskStatus: 1 进行中 (no result yet), 2 已完成 (committed), 3 待提交.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Tasks {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 一个作业 */
    public static class Task {
        public int taskId;
        public String title;
        public String content;
        public int classId;
        public String creatorUuid;
        /** taskType 的 code (1..5, 99) */
        public int taskType;
        /** 1 进行中, 2 已结束 (老师可以切换) */
        public int taskStatus = 1;
        public String createDatetime;
        public String assignDatetime;
        /** 完成期限 */
        public String finishDatetime;
        /** 提交截止时间, 没有时同 finishDatetime */
        public String commitDatetime;
        public int attachMode;
        /** attachMode 3: 单词 (words 里的 enwordId), 按顺序 */
        public List<String> wordIds = new ArrayList<String>();
        /** attachMode 4: 课文 (readtexts 里的 readtextId) */
        public long readtextId;
        /**
         * attachMode 1: {workbookId, workbookName, exams[]{id,name,sequence,type,children[]}}, 原样应答;
         * 可加入错题本的题还有 item_exam_id 和 stem (题干图片), 详情里再标上 in_notebook (NoteArea)
         */
        public JSONObject attachWorkbookExam;
        /** attachMode 2: {exampaperId, title, pageImgUrls[], pageThumbnailUrls[]}, 原样应答 */
        public JSONObject attachExampaperExam;
        /** 普通作业: 老师附上的文档和微课 (app 读的 snake_case 键), detail.json 的 attachments */
        public List<JSONObject> attachments = new ArrayList<JSONObject>();
        /** 学生 uuid -> 该学生的提交结果 */
        public Map<String, Result> results = new LinkedHashMap<String, Result>();

        public Result result(String uuid) {
            return results.get(uuid);
        }

        /** 已提交 (stuTaskStatus 2 或 3) 的学生数 */
        public int commitCount() {
            int n = 0;
            for (Result r : results.values()) {
                if (r.stuTaskStatus == 2 || r.stuTaskStatus == 3) {
                    n++;
                }
            }
            return n;
        }
    }

    /** 一个学生对一个作业的提交结果; 按作业的类型填 words / text / commitContent+attachments */
    public static class Result {
        public int stuTaskStatus = 2;
        public String commitDatetime;
        public String readDatetime;
        /** 老师批阅: 0 未阅卷, 1 已反馈未打分, 2 已反馈已打分 */
        public int checkStatus;
        public int checkScore;
        public String checkDatetime;
        public int feedbackStatus;
        public String feedbackContent;
        public String feedbackDatetime;
        /** 老师点赞: 1 赞, 0 没有 */
        public int liked;
        /** 机器评分 (单词: 正确率; 朗读: 总分) */
        public int machineScore;
        /** 普通作业: 文字回答 */
        public String commitContent;
        /** 普通作业: 上传的图片地址 */
        public List<String> attachments = new ArrayList<String>();
        /** 单词作业: 用时 (秒) 和每个单词的错误 */
        public int costTime;
        public List<WordResult> words = new ArrayList<WordResult>();
        /** 朗读作业 */
        public ReadResult text;
    }

    /** 单词测试中一个单词的结果; wrongType 为出错的题型 (1 听音选词, 2 听音拼写, 4 看词选意, 8 跟读) */
    public static class WordResult {
        public String enwordId;
        public int wrongCount;
        public List<Integer> wrongType = new ArrayList<Integer>();
    }

    /** 朗读结果 */
    public static class ReadResult {
        /** 录音地址 */
        public String filePath;
        public int totalScore;
        public int wordCount;
        public int wrongCount;
        /** [{sentenceResult:[{content,score}]}] */
        public JSONArray result = new JSONArray();
    }

    /** 词库里的一个单词 */
    public static class Word {
        public String enwordId;
        public String name;
        public String meaning;
        /** 发音地址 (本替身上的 WAV) */
        public String pron;
        public String phonogram;
        /** 例句, 可带 HTML */
        public String examples;
        public List<String> images = new ArrayList<String>();
        public String microcourse;
        public int type;
    }

    /** 一篇课文 */
    public static class Readtext {
        public long readtextId;
        public String title;
        public String content;
        public int readtextType;
        public int sequence;
    }

    public static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static Task find(State state, int taskId) {
        for (Task task : state.tasks) {
            if (task.taskId == taskId) {
                return task;
            }
        }
        return null;
    }

    /** 作业 id 参数 (taskId 或 taskid) 对应的作业; 没有时应答 404 */
    public static Task need(Req req) {
        String id = req.param("taskId");
        if (id == null || id.isEmpty()) {
            id = req.param("taskid");
        }
        if (id == null || id.trim().isEmpty()) {
            throw new StubServer.Fail(400, "缺少参数: taskId");
        }
        Task task;
        try {
            task = find(req.state, Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            task = null;
        }
        if (task == null) {
            throw new StubServer.Fail(404, "作业不存在");
        }
        return task;
    }

    public static SchoolClass schoolClass(State state, int classId) {
        for (SchoolClass c : state.classes) {
            if (c.classId == classId) {
                return c;
            }
        }
        return null;
    }

    /** 作业的老师或作业所在班级的学生 */
    public static boolean canSee(State state, Task task, Account user) {
        if (user.uuid.equals(task.creatorUuid)) {
            return true;
        }
        SchoolClass c = schoolClass(state, task.classId);
        return c != null && c.memberUuids.contains(user.uuid);
    }

    /** 老师: 他布置的作业; 学生: 他所在班级的作业 */
    public static List<Task> visibleTo(State state, Account user) {
        List<Task> list = new ArrayList<Task>();
        for (Task task : state.tasks) {
            if (user.usertype == 1 ? user.uuid.equals(task.creatorUuid) : canSee(state, task, user)) {
                list.add(task);
            }
        }
        return list;
    }

    public static Word word(State state, String enwordId) {
        for (Word word : state.words) {
            if (word.enwordId.equals(enwordId)) {
                return word;
            }
        }
        return null;
    }

    public static Readtext readtext(State state, long readtextId) {
        for (Readtext text : state.readtexts) {
            if (text.readtextId == readtextId) {
                return text;
            }
        }
        return null;
    }

    public static Task newTask(State state, Account creator, int classId, String title, String content,
                               int taskTypeCode, int attachMode) {
        Task task = new Task();
        task.taskId = state.newId();
        task.title = title;
        task.content = content;
        task.classId = classId;
        task.creatorUuid = creator.uuid;
        task.taskType = taskTypeCode;
        task.attachMode = attachMode;
        task.createDatetime = now();
        task.assignDatetime = task.createDatetime;
        state.tasks.add(task);
        return task;
    }

    /** app 的作业类型码: RWLX_001 普通, RWLX_002 单词, RWLX_003 朗读, RWLX_004 试题 (练习册和试卷扫描) */
    public static String rwlx(int code) {
        return code == 3 ? "RWLX_002" : code == 4 ? "RWLX_003" : code == 1 || code == 2 ? "RWLX_004" : "RWLX_001";
    }

    public static JSONObject taskTypeJson(int code) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        switch (code) {
            case 1:
                json.put("enname", "ExerciseBooksScanned");
                json.put("name", "练习册扫描");
                break;
            case 2:
                json.put("enname", "ExamPapersScanned");
                json.put("name", "试卷扫描");
                break;
            case 3:
                json.put("enname", "Word");
                json.put("name", "单词作业");
                break;
            case 4:
                json.put("enname", "Read");
                json.put("name", "朗读作业");
                break;
            case 5:
                json.put("enname", "Write");
                json.put("name", "书写作业");
                break;
            default:
                json.put("code", 99);
                json.put("enname", "Others");
                json.put("name", "其他作业");
                break;
        }
        return json;
    }

    /** Task 的字段; viewer 是学生时加上他自己的完成情况 */
    public static JSONObject taskJson(State state, Task task, Account viewer) {
        JSONObject json = new JSONObject(true);
        json.put("taskId", String.valueOf(task.taskId));
        json.put("title", task.title);
        json.put("content", task.content);
        json.put("classId", String.valueOf(task.classId));
        SchoolClass c = schoolClass(state, task.classId);
        json.put("className", c == null ? "" : c.className);
        Account creator = state.userByUuid(task.creatorUuid);
        JSONObject creatorJson = new JSONObject(true);
        creatorJson.put("userAvatar", creator == null ? Account.DEFAULT_AVATAR : creator.userAvatar);
        creatorJson.put("userId", task.creatorUuid);
        creatorJson.put("userName", creator == null ? "" : creator.userName);
        json.put("creator", creatorJson);
        json.put("taskType", taskTypeJson(task.taskType));
        json.put("taskStatus", task.taskStatus);
        json.put("createDatetime", task.createDatetime);
        json.put("assignDatetime", task.assignDatetime);
        json.put("finishDatetime", task.finishDatetime);
        json.put("commitDatetime", task.commitDatetime != null ? task.commitDatetime : task.finishDatetime);
        json.put("assignCount", c == null ? 0 : c.memberUuids.size());
        json.put("commitCount", task.commitCount());
        int checked = 0;
        int scoreSum = 0;
        for (Result r : task.results.values()) {
            if (r.checkStatus != 0) {
                checked++;
            }
            scoreSum += r.checkStatus == 2 ? r.checkScore : r.machineScore;
        }
        json.put("checkCount", checked);
        json.put("avgScore", task.results.isEmpty() ? 0 : scoreSum / task.results.size());
        if (viewer != null && viewer.usertype == 2) {
            Result r = task.result(viewer.uuid);
            json.put("stuTaskStatus", r == null ? 1 : r.stuTaskStatus);
            if (r != null) {
                json.put("stuCommitDatetime", r.commitDatetime);
                json.put("readDatetime", r.readDatetime);
                json.put("checkScore", r.checkScore);
                json.put("checkStatus", r.checkStatus);
                json.put("score", r.checkStatus == 2 ? r.checkScore : r.machineScore);
                json.put("feedbackContent", r.feedbackContent);
                json.put("feedbackStatus", r.feedbackStatus);
            }
        }
        return json;
    }

    public static JSONObject wordJson(State state, Word word, int sequence) {
        JSONObject json = new JSONObject(true);
        json.put("enwordId", word.enwordId);
        json.put("name", word.name);
        json.put("meaning", word.meaning);
        json.put("pron", word.pron);
        json.put("phonogram", word.phonogram);
        json.put("examples", word.examples);
        json.put("images", new JSONArray(new ArrayList<Object>(word.images)));
        json.put("microcourse", word.microcourse);
        json.put("sequence", sequence);
        json.put("type", word.type);
        return json;
    }

    public static JSONObject readtextJson(Readtext text) {
        JSONObject json = new JSONObject(true);
        json.put("readtextId", text.readtextId);
        json.put("title", text.title);
        json.put("content", text.content);
        json.put("readtextType", text.readtextType);
        json.put("sequence", text.sequence);
        return json;
    }

    /** 作业的附件: attachMode 和它那一种内容 */
    public static JSONObject attachmentJson(State state, Task task) {
        JSONObject json = new JSONObject(true);
        json.put("attachMode", task.attachMode);
        switch (task.attachMode) {
            case 1:
                json.put("attachWorkbookExam", task.attachWorkbookExam);
                break;
            case 2:
                json.put("attachExampaperExam", task.attachExampaperExam);
                break;
            case 3:
                JSONArray words = new JSONArray();
                for (int i = 0; i < task.wordIds.size(); i++) {
                    Word word = word(state, task.wordIds.get(i));
                    if (word != null) {
                        words.add(wordJson(state, word, i + 1));
                    }
                }
                json.put("attachWords", words);
                break;
            case 4:
                Readtext text = readtext(state, task.readtextId);
                json.put("attachReadtext", text == null ? null : readtextJson(text));
                break;
            default:
                break;
        }
        return json;
    }

    /** 一个学生的提交结果 (StudentCommitResultResponse 的字段, 不含 status/message) */
    public static JSONObject resultJson(State state, Task task, String uuid) {
        JSONObject json = new JSONObject(true);
        Result r = task.result(uuid);
        json.put("taskStatus", task.taskStatus);
        if (r == null) {
            json.put("stuTaskStatus", 1);
            json.put("uploadStatus", 0);
            json.put("scanStatus", 0);
            return json;
        }
        json.put("stuTaskStatus", r.stuTaskStatus);
        json.put("commitDatetime", r.commitDatetime);
        json.put("commitContent", r.commitContent);
        json.put("checkStatus", r.checkStatus);
        json.put("checkScore", r.checkScore);
        json.put("checkDatetime", r.checkDatetime);
        json.put("feedbackStatus", r.feedbackStatus);
        json.put("feedbackContent", r.feedbackContent);
        json.put("feedbackDatetime", r.feedbackDatetime);
        json.put("machineScore", r.machineScore);
        json.put("uploadStatus", 1);
        json.put("scanStatus", 0);
        if (task.attachMode == 3) {
            JSONObject word = new JSONObject(true);
            word.put("costTime", r.costTime);
            JSONArray results = new JSONArray();
            for (WordResult wr : r.words) {
                Word w = word(state, wr.enwordId);
                JSONObject one = new JSONObject(true);
                one.put("enword", w == null ? null : wordJson(state, w, task.wordIds.indexOf(wr.enwordId) + 1));
                one.put("wrongCount", wr.wrongCount);
                one.put("wrongType", new JSONArray(new ArrayList<Object>(wr.wrongType)));
                results.add(one);
            }
            word.put("result", results);
            json.put("word", word);
        } else if (task.attachMode == 4 && r.text != null) {
            JSONObject text = new JSONObject(true);
            text.put("filePath", r.text.filePath);
            Readtext readtext = readtext(state, task.readtextId);
            text.put("readtext", readtext == null ? null : readtextJson(readtext));
            text.put("totalScore", r.text.totalScore);
            text.put("wordCount", r.text.wordCount);
            text.put("wrongCount", r.text.wrongCount);
            text.put("result", r.text.result);
            json.put("text", text);
        }
        JSONArray exams = new JSONArray();
        for (int i = 0; i < r.attachments.size(); i++) {
            JSONObject exam = new JSONObject(true);
            exam.put("examId", String.valueOf(i + 1));
            exam.put("img", r.attachments.get(i));
            exam.put("isRight", 0);
            exam.put("score", 0);
            exams.add(exam);
        }
        json.put("exams", exams);
        return json;
    }

    // ---- 种子里提到的文件 ----

    /** 生成种子里单词的发音 (WAV)、单词配图和作业的页面图片 */
    public static void prepareFiles(State state) {
        for (Word word : state.words) {
            if (word.pron != null && word.pron.startsWith(StubServer.BASE_URL + "/") && word.pron.endsWith(".wav")) {
                state.putFile(word.pron, "audio/wav", pronWav(word.name));
            }
            for (String image : word.images) {
                state.placeholderImage(image);
            }
        }
        for (Task task : state.tasks) {
            if (task.attachWorkbookExam != null) {
                pageImagesOfExams(state, task.attachWorkbookExam.getJSONArray("exams"));
            }
            if (task.attachExampaperExam != null) {
                JSONArray pages = task.attachExampaperExam.getJSONArray("pageImgUrls");
                for (int i = 0; pages != null && i < pages.size(); i++) {
                    pageImage(state, pages.getString(i), i + 1);
                }
                JSONArray thumbs = task.attachExampaperExam.getJSONArray("pageThumbnailUrls");
                for (int i = 0; thumbs != null && i < thumbs.size(); i++) {
                    state.placeholderImage(thumbs.getString(i));
                }
            }
        }
    }

    private static void pageImagesOfExams(State state, JSONArray exams) {
        for (int i = 0; exams != null && i < exams.size(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            if (exam.getIntValue("type") == 3) {
                pageImage(state, exam.getString("name"), exam.getIntValue("sequence"));
            }
            pageImagesOfExams(state, exam.getJSONArray("children"));
        }
    }

    /** 一张扫描页样子的图片: 白纸, 灰色的文字行, 页码处一块深色 */
    private static void pageImage(State state, String url, int page) {
        if (url == null || !url.startsWith(StubServer.BASE_URL + "/")) {
            return;
        }
        int w = 360;
        int h = 480;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x9E9E9E));
        for (int y = 40, line = 0; y < h - 60; y += 22, line++) {
            int length = 200 + ((url.hashCode() >>> (line % 16)) & 0x5F);
            g.fillRect(30, y, Math.min(length, w - 60), 6);
        }
        g.setColor(new Color(0x424242));
        g.fillRect(w / 2 - 6 * page, h - 36, 12 * page, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        state.putFile(url, "image/png", out.toByteArray());
    }

    /** 单词的“发音”: 每个字母一小段音, 音高随字母变化 (8 kHz, 16 位单声道 WAV) */
    static byte[] pronWav(String word) {
        int rate = 8000;
        int perLetter = rate / 10;
        String letters = word == null || word.isEmpty() ? "a" : word.toLowerCase(Locale.US);
        int samples = perLetter * letters.length();
        byte[] wav = new byte[44 + samples * 2];
        writeAscii(wav, 0, "RIFF");
        writeInt(wav, 4, 36 + samples * 2);
        writeAscii(wav, 8, "WAVE");
        writeAscii(wav, 12, "fmt ");
        writeInt(wav, 16, 16);
        writeShort(wav, 20, 1);
        writeShort(wav, 22, 1);
        writeInt(wav, 24, rate);
        writeInt(wav, 28, rate * 2);
        writeShort(wav, 32, 2);
        writeShort(wav, 34, 16);
        writeAscii(wav, 36, "data");
        writeInt(wav, 40, samples * 2);
        for (int i = 0; i < samples; i++) {
            char c = letters.charAt(i / perLetter);
            double freq = 220 + 20 * (Character.isLetter(c) ? c - 'a' : 0);
            int inLetter = i % perLetter;
            double envelope = Math.min(1, Math.min(inLetter, perLetter - inLetter) / 80.0);
            int value = (int) (8000 * envelope * Math.sin(2 * Math.PI * freq * i / rate));
            writeShort(wav, 44 + i * 2, value);
        }
        return wav;
    }

    private static void writeAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void writeShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
