/*
 * 服务器替身 (stand-in for the app's server): the wrong-answer book's data — error reasons,
 * question sources, each student's tags and wrong questions (with their reasons, tags and
 * mastered flag), and classmates' answers with their up/down votes. Seeded from the "notebook"
 * key of seed.json.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NoteBook {

    /** 错因分类 */
    public static class Reason {
        public String sysReasonId;
        public String sysReasonName;
        public String description;
        public int level;
    }

    /** 错题来源 */
    public static class Source {
        public String examFromId;
        public String examFromName;
    }

    /** 科目 */
    public static class Subject {
        public int subjectId;
        public String subjectName;
    }

    /** 学生自己的标签 */
    public static class Tag {
        public int examTagId;
        public String examTagName;
        public String ownerUuid;
    }

    /** 知识点 */
    public static class Point {
        public int sysCategoryId;
        public String sysCategoryName;
    }

    /** 标准解析 */
    public static class Solution {
        public String solution_type_name;
        public String solution_content;
    }

    /** 我的答案: answerType 1 作为封面的图片, 2 图片, 3 文字 */
    public static class MyAnswer {
        public int answerType;
        public String answerContent;
    }

    /** 错题本里的一道题 */
    public static class Note {
        public int itemExamId;
        /** 题目本身的 id, 同学的答案按它找 */
        public int examId;
        public String ownerUuid;
        public String examFromId;
        public int examType;
        public int subjectId;
        public String examImgurl;
        /** 加入时间; 种子里用 daysAgo (几天前加入) */
        public String createDatetime;
        public int daysAgo;
        public int masterFlag;
        public List<String> sysReasonIds = new ArrayList<String>();
        public List<Integer> tagIds = new ArrayList<Integer>();
        public MyAnswer myAnswer;
        public List<Solution> solutions = new ArrayList<Solution>();
        public List<Integer> pointIds = new ArrayList<Integer>();
        /** 讲解微课; 没有时详情里不显示微课入口 */
        public String microCourseUrl;

        /** 加入时间 yyyy-MM-dd HH:mm:ss */
        public String created() {
            if (createDatetime == null) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, -daysAgo);
                createDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
            }
            return createDatetime;
        }

        /** 是否本周(周一起)加入的 */
        public boolean thisWeek() {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(created());
                Calendar monday = Calendar.getInstance();
                monday.set(Calendar.HOUR_OF_DAY, 0);
                monday.set(Calendar.MINUTE, 0);
                monday.set(Calendar.SECOND, 0);
                monday.set(Calendar.MILLISECOND, 0);
                int back = (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                monday.add(Calendar.DAY_OF_YEAR, -back);
                return !date.before(monday.getTime());
            } catch (java.text.ParseException e) {
                return false;
            }
        }
    }

    /** 同学的答案 */
    public static class Answer {
        public int studentExamId;
        public int examId;
        public String authorUuid;
        public String nickname;
        public String avatar;
        public String studentExamImgUrl;
        /** yyyyMMddHHmm */
        public String updateDatetime;
        public int viewCount;
        /** 投票: 用户 uuid -> 1 赞, 0 踩 */
        public Map<String, Integer> votes = new HashMap<String, Integer>();

        public int count(int flag) {
            int n = 0;
            for (Integer v : votes.values()) {
                if (v == flag) {
                    n++;
                }
            }
            return n;
        }
    }

    public List<Reason> sysReasons = new ArrayList<Reason>();
    public List<Source> examFroms = new ArrayList<Source>();
    public List<Subject> subjects = new ArrayList<Subject>();
    public List<Tag> tags = new ArrayList<Tag>();
    public List<Point> knowledgePoints = new ArrayList<Point>();
    public List<Note> notes = new ArrayList<Note>();
    public List<Answer> answers = new ArrayList<Answer>();

    public List<Note> notesOf(String uuid) {
        List<Note> list = new ArrayList<Note>();
        for (Note note : notes) {
            if (uuid.equals(note.ownerUuid)) {
                list.add(note);
            }
        }
        return list;
    }

    public Note note(String uuid, int itemExamId) {
        for (Note note : notes) {
            if (note.itemExamId == itemExamId && uuid.equals(note.ownerUuid)) {
                return note;
            }
        }
        return null;
    }

    public List<Tag> tagsOf(String uuid) {
        List<Tag> list = new ArrayList<Tag>();
        for (Tag tag : tags) {
            if (uuid.equals(tag.ownerUuid)) {
                list.add(tag);
            }
        }
        return list;
    }

    public Tag tag(String uuid, int examTagId) {
        for (Tag tag : tagsOf(uuid)) {
            if (tag.examTagId == examTagId) {
                return tag;
            }
        }
        return null;
    }

    public Reason reason(String sysReasonId) {
        for (Reason reason : sysReasons) {
            if (reason.sysReasonId.equals(sysReasonId)) {
                return reason;
            }
        }
        return null;
    }

    public Source source(String examFromId) {
        for (Source source : examFroms) {
            if (source.examFromId.equals(examFromId)) {
                return source;
            }
        }
        return null;
    }

    public Point point(int sysCategoryId) {
        for (Point point : knowledgePoints) {
            if (point.sysCategoryId == sysCategoryId) {
                return point;
            }
        }
        return null;
    }

    public Answer answer(int studentExamId) {
        for (Answer answer : answers) {
            if (answer.studentExamId == studentExamId) {
                return answer;
            }
        }
        return null;
    }
}
