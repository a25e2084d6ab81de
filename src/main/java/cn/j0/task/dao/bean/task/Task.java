/*
 * Holds one task as parsed from the server JSON, with setters so callers can change it after
 * parsing. Parsing starts at getTaskFromJsonObject for one object or getTasksFromJsonArray for an
 * array, and both lead into the private commGetTask. commGetTask reads every field, including the
 * nested creator and taskType objects through their own factories. The second group of fields is
 * read from the same flat JSON object as the first. TaskType also maps a type code to an
 * AppConstant reply type through toReplyType.
 */
package cn.j0.task.dao.bean.task;

import cn.j0.task.AppConstant;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Task implements Serializable {
    /**
     * Int fields are filled with getIntValue, so any key missing from the JSON leaves 0, while
     * missing string fields stay null.
     */
    private int assignCount;
    private String assignDatetime;
    private int avgScore;
    private int checkCount;
    private String classId;
    private String className;
    private int commitCount;
    private String commitDatetime;
    private String content;
    private String createDatetime;
    /**
     * Null when the JSON has no "creator" object.
     */
    private Creator creator;
    private String finishDatetime;
    private int score;
    private String taskId;
    /**
     * A plain int here, with no marker annotation, unlike
     * StudentCommitResultResponse.getTaskStatus.
     */
    private int taskStatus;
    /**
     * Null when the JSON lacks "taskType". toReplyType treats that null as TASKTYPE_CODE_OTHERS.
     */
    private TaskType taskType;
    private String title;

    //附带字段
    private int checkScore;
    /**
     * Read by commGetTask from the same task object as the fields above. When absent they stay 0
     * or null.
     */
    private int checkStatus;
    private String feedbackContent;
    private int feedbackStatus;
    private String readDatetime;
    private String stuCommitDatetime;
    private int stuTaskStatus;


    public int getAssignCount() {
        return assignCount;
    }

    public void setAssignCount(int assignCount) {
        this.assignCount = assignCount;
    }

    public String getAssignDatetime() {
        return assignDatetime;
    }

    public void setAssignDatetime(String assignDatetime) {
        this.assignDatetime = assignDatetime;
    }

    public int getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(int avgScore) {
        this.avgScore = avgScore;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(int checkCount) {
        this.checkCount = checkCount;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getCommitCount() {
        return commitCount;
    }

    public void setCommitCount(int commitCount) {
        this.commitCount = commitCount;
    }

    public String getCommitDatetime() {
        return commitDatetime;
    }

    public void setCommitDatetime(String commitDatetime) {
        this.commitDatetime = commitDatetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public Creator getCreator() {
        return creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    public String getFinishDatetime() {
        return finishDatetime;
    }

    public void setFinishDatetime(String finishDatetime) {
        this.finishDatetime = finishDatetime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCheckScore() {
        return checkScore;
    }

    public void setCheckScore(int checkScore) {
        this.checkScore = checkScore;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getFeedbackContent() {
        return feedbackContent;
    }

    public void setFeedbackContent(String feedbackContent) {
        this.feedbackContent = feedbackContent;
    }

    public int getFeedbackStatus() {
        return feedbackStatus;
    }

    public void setFeedbackStatus(int feedbackStatus) {
        this.feedbackStatus = feedbackStatus;
    }

    public String getReadDatetime() {
        return readDatetime;
    }

    public void setReadDatetime(String readDatetime) {
        this.readDatetime = readDatetime;
    }

    public String getStuCommitDatetime() {
        return stuCommitDatetime;
    }

    public void setStuCommitDatetime(String stuCommitDatetime) {
        this.stuCommitDatetime = stuCommitDatetime;
    }

    public int getStuTaskStatus() {
        return stuTaskStatus;
    }

    public void setStuTaskStatus(int stuTaskStatus) {
        this.stuTaskStatus = stuTaskStatus;
    }

    /**
     * Type of a task, made of an int code, an English name and a display name. It is parsed by
     * getTaskTypeFromJsonObject and mapped by toReplyType.
     */
    public static class TaskType implements Serializable {
        /**
         * code : 2
         * enname : ExamPapersScanned
         * name : 试卷扫描
         */

        private int code;
        private String enname;
        private String name;

        public
        @TaskTypeCode
        int getCode() {
            return code;
        }

        public String getEnname() {
            return enname;
        }

        public String getName() {
            return name;
        }

        public @interface TaskTypeCode {
        }

        /**
         * The codes run from 1 to 5, with 99 for other types. Only codes 2, 3 and 4 get their own
         * branch in toReplyType.
         */
        public static final int TASKTYPE_CODE_EXERCISE_BOOKS_SCANNED = 1;//练习册扫描
        public static final int TASKTYPE_CODE_EXAM_PAPERS_SCANNED = 2;//试卷扫描
        public static final int TASKTYPE_CODE_WORD = 3;//单词测试
        public static final int TASKTYPE_CODE_READ = 4;//作文朗读
        public static final int TASKTYPE_CODE_WRITE = 5;//作文写作
        public static final int TASKTYPE_CODE_OTHERS = 99;//其它类型

        /**
         * The task's RWLX_ type (AppConstant), by which the student's and the teacher's reply screens
         * draw a reply: words and reading have their own view, a scanned exam paper its answer paper,
         * and every other task (workbook, writing, others) the typed text and attachments.
         */
        public static String toReplyType(TaskType type) {
            // A null type is treated as TASKTYPE_CODE_OTHERS, so it ends in NORMAL_TYPE.
            int code = type == null ? TASKTYPE_CODE_OTHERS : type.getCode();
            // Worked cases: code 3 gives WORD_TYPE, 4 gives READ_TYPE and 2 gives EXAM_TYPE. Codes
            // 1, 5 and 99, and a 0 from a missing key, all fall through to NORMAL_TYPE.
            return code == TASKTYPE_CODE_WORD ? AppConstant.WORD_TYPE : code == TASKTYPE_CODE_READ ? AppConstant.READ_TYPE
                    : code == TASKTYPE_CODE_EXAM_PAPERS_SCANNED ? AppConstant.EXAM_TYPE : AppConstant.NORMAL_TYPE;
        }

        /**
         * Returns null for a null object, so a task without "taskType" keeps a null type.
         */
        public static TaskType getTaskTypeFromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null)
                return null;

            TaskType typeHint = new TaskType();
            typeHint.code = jsonObject.getIntValue("code");
            typeHint.enname = jsonObject.getString("enname");
            typeHint.name = jsonObject.getString("name");
            return typeHint;
        }
    }

    /**
     * 创作者
     */
    public static class Creator implements Serializable {
        /**
         * userAvatar : http://avatar.example/avatar/default.png
         * userId : U00000001
         * userName : Teacher
         */

        private String userAvatar;
        private String userId;
        private String userName;

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * Returns null for a null object. Each of the three keys is read with getString and stays
         * null when absent.
         */
        public static Creator getCreatorFromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null)
                return null;

            Creator creator = new Creator();
            creator.userAvatar = jsonObject.getString("userAvatar");
            creator.userId = jsonObject.getString("userId");
            creator.userName = jsonObject.getString("userName");
            return creator;
        }
    }


    /**
     * Returns null, not an empty list, for a null or empty array. Each element is cast to
     * JSONObject and passed straight to commGetTask, with no per-element null check like the one
     * in getTaskFromJsonObject.
     */
    public static List<Task> getTasksFromJsonArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.isEmpty())
            return null;

        List<Task> tasks = new ArrayList<>(jsonArray.size());
        for (Object o : jsonArray) {
            JSONObject object = (JSONObject) o;
            tasks.add(commGetTask(object));
        }

        return tasks;
    }

    /**
     * Checks for null and then delegates, so a single task and each list element are parsed by the
     * same code.
     */
    public static Task getTaskFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        return commGetTask(jsonObject);
    }

    /**
     * Requires a non-null object. getTaskFromJsonObject checks for null first, while
     * getTasksFromJsonArray passes each element in after the cast.
     */
    private static Task commGetTask(JSONObject object) {
        Task task = new Task();
        task.assignCount = object.getIntValue("assignCount");
        task.assignDatetime = object.getString("assignDatetime");
        task.avgScore = object.getIntValue("avgScore");
        task.checkCount = object.getIntValue("checkCount");
        task.classId = object.getString("classId");
        task.className = object.getString("className");
        task.commitCount = object.getIntValue("commitCount");
        task.commitDatetime = object.getString("commitDatetime");
        task.content = object.getString("content");
        task.createDatetime = object.getString("createDatetime");
        // Nested objects are parsed by their own factories, which return null when the key is
        // absent.
        task.creator = Creator.getCreatorFromJsonObject(object.getJSONObject("creator"));
        task.finishDatetime = object.getString("finishDatetime");
        task.score = object.getIntValue("score");
        task.taskId = object.getString("taskId");
        task.taskStatus = object.getIntValue("taskStatus");
        task.taskType = TaskType.getTaskTypeFromJsonObject(object.getJSONObject("taskType"));
        task.title = object.getString("title");

        // The student-side fields come from the same flat object as the task fields, not from a
        // nested object.
        task.checkScore = object.getIntValue("checkScore");
        task.checkStatus = object.getIntValue("checkStatus");
        task.feedbackContent = object.getString("feedbackContent");
        task.feedbackStatus = object.getIntValue("feedbackStatus");
        task.readDatetime = object.getString("readDatetime");
        task.stuCommitDatetime = object.getString("stuCommitDatetime");
        task.stuTaskStatus = object.getIntValue("stuTaskStatus");

        return task;
    }
}
