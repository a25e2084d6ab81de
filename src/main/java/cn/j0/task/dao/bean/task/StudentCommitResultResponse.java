/*
 * Parses one student's submission for a task from a fastjson object. The static factory copies
 * each scalar field and passes the nested "exams" array, "text" object and "word" object to the
 * factories of Exam, Text and Word, and each of those returns null for null input. Word then
 * parses its "result" array through Result, which reads an AttachWord and a list of integer wrong
 * types. Exam, Word and Result can also be sent between Android components as Parcelables. The int
 * status fields are compared against the int constants declared in this class.
 */
package cn.j0.task.dao.bean.task;

import android.os.Parcel;
import android.os.Parcelable;

import cn.j0.task.dao.bean.BaseResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentCommitResultResponse extends BaseResponse implements Serializable {

    /**
     * checkDatetime : 1970-01-01 08:00:00
     * checkScore : 0
     * checkStatus : 0
     * commitContent : ""
     * commitDatetime : 1970-01-01 08:00:00
     * exams : [{"examId":"3242","img":"","isRight":0,"score":3},{"examId":"9831","img":"","isRight":1,"score":5},{"examId":"9834","img":"","isRight":-1,"score":0}]
     * feedbackContent : ""
     * feedbackDatetime : 1970-01-01 08:00:00
     * feedbackStatus : 0
     * machineScore : 0
     * scanStatus : 0
     * taskStatus : 0
     * stuTaskStatus : 1/2
     * text : {}
     * uploadStatus : 0
     * word : {"costTime":0,"result":[]}
     * status : 1
     * message : "操作成功！"
     */

    private String checkDatetime;
    /**
     * Filled with getIntValue, so a missing "checkScore" key leaves 0 instead of failing.
     */
    private int checkScore;
    /**
     * A missing "checkStatus" key parses to 0, which equals CHECK_STATUS_NOT_FEEDBACK.
     */
    private int checkStatus;
    private String commitContent;
    private String commitDatetime;
    /**
     * This is null, not an empty list, when "exams" is missing or empty, because
     * Exam.getExamsFromJsonArray returns null in both cases.
     */
    private ArrayList<Exam> exams;
    private String feedbackContent;
    private String feedbackDatetime;
    private int feedbackStatus;
    private int machineScore;
    private int scanStatus;
    private int taskStatus;
    /**
     * Parsed with getIntValue like the other statuses, but it has no marker annotation and no
     * matching constants in this class.
     */
    private int stuTaskStatus;

    /**
     * Null when the JSON has no "text" object, because Text.getTextFromJsonObject returns null for
     * null input.
     */
    private Text text;
    private int uploadStatus;
    /**
     * Null when the JSON has no "word" object. Otherwise it holds costTime and the parsed results.
     */
    private Word word;

    public String getCheckDatetime() {
        return checkDatetime;
    }

    public int getCheckScore() {
        return checkScore;
    }

    public
    @CheckStatus
    int getCheckStatus() {
        return checkStatus;
    }

    public String getCommitContent() {
        return commitContent;
    }

    public String getCommitDatetime() {
        return commitDatetime;
    }

    public ArrayList<Exam> getExams() {
        return exams;
    }

    public String getFeedbackContent() {
        return feedbackContent;
    }

    public String getFeedbackDatetime() {
        return feedbackDatetime;
    }

    public
    @FeedbackStatus
    int getFeedbackStatus() {
        return feedbackStatus;
    }

    public int getMachineScore() {
        return machineScore;
    }

    public
    @ScanStatus
    int getScanStatus() {
        return scanStatus;
    }

    public
    @TaskStatus
    int getTaskStatus() {
        return taskStatus;
    }

    public int getStuTaskStatus() {
        return stuTaskStatus;
    }

    public Text getText() {
        return text;
    }

    public
    @UploadStatus
    int getUploadStatus() {
        return uploadStatus;
    }

    public Word getWord() {
        return word;
    }

    public @interface CheckStatus {
    }

    public @interface FeedbackStatus {
    }

    public @interface ScanStatus {
    }

    public @interface TaskStatus {
    }

    public @interface UploadStatus {
    }

    /**
     * A missing "checkStatus" key parses to 0, which is the first of these three values.
     */
    public static final int CHECK_STATUS_NOT_FEEDBACK = 0;//未阅卷
    public static final int CHECK_STATUS_FEEDBACK_NOT_SCORE = 1;//已反馈未打分
    public static final int CHECK_STATUS_FEEDBACK_AND_SCORE = 2;//已反馈已打分

    /**
     * The upload, scan and feedback flags are 0/1 pairs, so a missing key reads as the 0 value of
     * its pair.
     */
    public static final int UPLOAD_STATUS_NO = 0;//未上传
    public static final int UPLOAD_STATUS_YES = 1;//已上传

    public static final int SCAN_STATUS_NO = 0;//未扫描
    public static final int SCAN_STATUS_YES = 1;//已扫描

    public static final int FEEDBACK_STATUS_NO = 0;//未反馈
    public static final int FEEDBACK_STATUS_YES = 1;//已反馈

    /**
     * A missing "taskStatus" key reads as 0, which equals TASK_STATUS_NOT_OPEN.
     */
    public static final int TASK_STATUS_NOT_OPEN = 0;//未开始
    public static final int TASK_STATUS_DOING = 1;//进行中
    public static final int TASK_STATUS_COMMITED = 2;//已完成
    public static final int TASK_STATUS_HAVA_TO_COMMIT = 3;//待提交

    /**
     * Copies each field from the JSON key of the same name. Ints go through getIntValue (0 when
     * absent) and strings through getString (null when absent). Nested values go through the Exam,
     * Text and Word factories, and status and message fill the fields inherited from BaseResponse.
     * Returns null only for a null object.
     */
    public static StudentCommitResultResponse getStudentCommitResultResponse(JSONObject object) {
        if (object == null) return null;

        StudentCommitResultResponse response = new StudentCommitResultResponse();
        response.checkDatetime = object.getString("checkDatetime");
        response.checkScore = object.getIntValue("checkScore");
        response.checkStatus = object.getIntValue("checkStatus");
        response.commitContent = object.getString("commitContent");
        response.commitDatetime = object.getString("commitDatetime");
        response.exams = Exam.getExamsFromJsonArray(object.getJSONArray("exams"));
        response.feedbackContent = object.getString("feedbackContent");
        response.feedbackDatetime = object.getString("feedbackDatetime");
        response.feedbackStatus = object.getIntValue("feedbackStatus");
        response.machineScore = object.getIntValue("machineScore");
        response.scanStatus = object.getIntValue("scanStatus");
        response.taskStatus = object.getIntValue("taskStatus");
        response.stuTaskStatus = object.getIntValue("stuTaskStatus");
        response.text = Text.getTextFromJsonObject(object.getJSONObject("text"));
        response.uploadStatus = object.getIntValue("uploadStatus");
        response.word = Word.getWordFromJsonObject(object.getJSONObject("word"));
        response.status = object.getIntValue("status");
        response.message = object.getString("message");
        return response;
    }

    /**
     * One entry of the "exams" array. It is built from JSON by getExamsFromJsonArray or rebuilt
     * from a Parcel through CREATOR.
     */
    public static class Exam implements Parcelable, Serializable {
        /**
         * examId : 3242
         * img : ""
         * isRight : 0
         * score : 3
         */

        private String examId;
        private String img;
        /**
         * A missing "isRight" key parses to 0, which equals IS_RIGHT_NOT_FEEDBACK.
         */
        private int isRight;
        private int score;

        public String getExamId() {
            return examId;
        }

        public String getImg() {
            return img;
        }

        public
        @IsRight
        int getIsRight() {
            return isRight;
        }

        public int getScore() {
            return score;
        }

        public @interface IsRight {
        }

        public static final int IS_RIGHT_NOT_FEEDBACK = 0;//未阅卷
        public static final int IS_RIGHT_RIGHT = 1;//正确
        public static final int IS_RIGHT_WRONG = -1;//错误

        /**
         * Returns null for a null or empty array, so callers get either null or a list with at
         * least one Exam. The list is sized to the array up front. Each element is cast to
         * JSONObject: a non-object element throws ClassCastException, and a null element fails at
         * the first getString call.
         */
        public static ArrayList<Exam> getExamsFromJsonArray(JSONArray jsonArray) {
            if (jsonArray == null || jsonArray.isEmpty()) {
                return null;
            }

            ArrayList<Exam> exams = new ArrayList<>(jsonArray.size());
            JSONObject object;
            for (Object o : jsonArray) {
                Exam exam = new Exam();
                object = (JSONObject) o;
                exam.examId = object.getString("examId");
                exam.img = object.getString("img");
                exam.isRight = object.getIntValue("isRight");
                exam.score = object.getIntValue("score");
                exams.add(exam);
            }
            return exams;
        }

        /**
         * Public no-arg constructor used by the JSON factory. The protected Parcel constructor is
         * used by CREATOR.
         */
        public Exam() {
        }

        /**
         * The Parcel holds no file descriptors, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes examId, img, isRight and score in that order. The Parcel constructor must read
         * them back in exactly this order, because a Parcel carries no field names.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.examId);
            dest.writeString(this.img);
            dest.writeInt(this.isRight);
            dest.writeInt(this.score);
        }

        protected Exam(Parcel in) {
            this.examId = in.readString();
            this.img = in.readString();
            this.isRight = in.readInt();
            this.score = in.readInt();
        }

        /**
         * The static CREATOR field through which Android rebuilds an Exam from a Parcel. newArray
         * supplies typed Exam arrays.
         */
        public static final Parcelable.Creator<Exam> CREATOR = new Parcelable.Creator<Exam>() {
            @Override
            public Exam createFromParcel(Parcel source) {
                return new Exam(source);
            }

            @Override
            public Exam[] newArray(int size) {
                return new Exam[size];
            }
        };
    }

    /**
     * Parsed from the "text" object. Unlike Exam and Word, it is only Serializable and not
     * Parcelable.
     */
    public static class Text implements Serializable {

        private String filePath;
        private AttachReadtext readtext;
        /**
         * Kept as the raw fastjson JSONArray rather than mapped to objects, so readers must
         * interpret its elements themselves.
         */
        private JSONArray result;
        private int totalScore;
        private int wordCount;
        private int wrongCount;

        public String getFilePath() {
            return filePath;
        }

        public AttachReadtext getReadtext() {
            return readtext;
        }

        public JSONArray getResult() {
            return result;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public int getWordCount() {
            return wordCount;
        }

        public int getWrongCount() {
            return wrongCount;
        }

        /**
         * Returns null for a null object. readtext is delegated to AttachReadtext, and the three
         * int fields default to 0 when their keys are absent.
         */
        public static Text getTextFromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null) return null;

            Text text = new Text();
            text.filePath = jsonObject.getString("filePath");
            text.readtext = AttachReadtext.getAttachReadtextFromJsonObject(jsonObject.getJSONObject("readtext"));
            text.result = jsonObject.getJSONArray("result");
            text.totalScore = jsonObject.getIntValue("totalScore");
            text.wordCount = jsonObject.getIntValue("wordCount");
            text.wrongCount = jsonObject.getIntValue("wrongCount");
            return text;
        }

    }

    /**
     * Parsed from the "word" object as costTime plus the "result" array mapped into Result
     * entries. It can also be parcelled, with the results written through writeList.
     */
    public static class Word implements Parcelable, Serializable {
        /**
         * costTime : 0
         * result : [{"enword":{...},"wrongCount":0,"wrongType":[]}]
         */

        private int costTime;
        /**
         * Null when "result" is missing or empty after JSON parsing, but never null after
         * unparcelling, because the Parcel constructor always creates a list first.
         */
        private List<Result> results;

        public int getCostTime() {
            return costTime;
        }

        public List<Result> getResults() {
            return results;
        }

        /**
         * One entry of the "result" array, pairing an AttachWord with a wrong count and a list of
         * integer wrong types.
         */
        public static class Result implements Parcelable, Serializable {
            /**
             * enword : {...}
             * wrongCount : 0
             * wrongType : []
             */

            private AttachWord enword;
            private int wrongCount;
            /**
             * Filled from the JSON key "wrongType" (singular). It stays null when that array is
             * missing or empty.
             */
            private List<Integer> wrongTypes;

            public AttachWord getEnword() {
                return enword;
            }

            public int getWrongCount() {
                return wrongCount;
            }

            public List<Integer> getWrongTypes() {
                return wrongTypes;
            }

            /**
             * Follows the same null-for-null-or-empty rule as Exam.getExamsFromJsonArray. For each
             * element it parses "enword" through AttachWord, reads "wrongCount", and copies the
             * "wrongType" values one by one.
             */
            public static List<Result> getResultsFromJsonArray(JSONArray jsonArray) {
                if (jsonArray == null || jsonArray.isEmpty()) {
                    return null;
                }

                List<Result> results = new ArrayList<>(jsonArray.size());
                JSONObject object;
                for (Object o : jsonArray) {
                    object = (JSONObject) o;

                    Result result = new Result();
                    result.enword = AttachWord.getAttachWordFromJsonObject(object.getJSONObject("enword"));
                    result.wrongCount = object.getIntValue("wrongCount");
                    JSONArray array = object.getJSONArray("wrongType");
                    if (array != null && !array.isEmpty()) {
                        result.wrongTypes = new ArrayList<>(array.size());
                        for (Object a : array) {
                            // A direct cast, so each wrongType element must already be an Integer
                            // in the parsed JSON. Any other element type throws
                            // ClassCastException.
                            result.wrongTypes.add((Integer) a);
                        }
                    }
                    results.add(result);
                }

                return results;
            }

            /**
             * No-arg constructor used by getResultsFromJsonArray.
             */
            public Result() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * enword, wrongCount and wrongTypes go into the Parcel. The constructor below must
             * read these three in the same order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(this.enword, flags);
                dest.writeInt(this.wrongCount);
                dest.writeList(this.wrongTypes);
            }

            protected Result(Parcel in) {
                // AttachWord's class loader is passed so the Parcel can instantiate that type.
                // writeParcelable at the matching position requires AttachWord to be Parcelable.
                this.enword = in.readParcelable(AttachWord.class.getClassLoader());
                this.wrongCount = in.readInt();
                // Reads the list written by writeList. The Integer class loader is enough because
                // the elements are boxed integers.
                this.wrongTypes = in.readArrayList(Integer.class.getClassLoader());
            }

            /**
             * Word's Parcel constructor reads its list with Result's class loader so that this
             * CREATOR can rebuild each entry.
             */
            public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
                @Override
                public Result createFromParcel(Parcel source) {
                    return new Result(source);
                }

                @Override
                public Result[] newArray(int size) {
                    return new Result[size];
                }
            };
        }

        /**
         * Returns null for a null object. costTime defaults to 0, and results may be null, as
         * getResultsFromJsonArray explains.
         */
        public static Word getWordFromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null)
                return null;

            Word word = new Word();
            word.costTime = jsonObject.getIntValue("costTime");
            word.results = Result.getResultsFromJsonArray(jsonObject.getJSONArray("result"));
            return word;
        }

        public Word() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes costTime first and then the results list. The Parcel constructor reads them
            // in the same order.
            dest.writeInt(this.costTime);
            dest.writeList(this.results);
        }

        protected Word(Parcel in) {
            this.costTime = in.readInt();
            // A list is created before readList because readList fills an existing list rather
            // than returning one.
            this.results = new ArrayList<>();
            in.readList(this.results, Result.class.getClassLoader());
        }

        public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>() {
            @Override
            public Word createFromParcel(Parcel source) {
                return new Word(source);
            }

            @Override
            public Word[] newArray(int size) {
                return new Word[size];
            }
        };
    }
}
