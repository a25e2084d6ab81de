/*
 * Model of one in-class answering round. It holds the exam ids, answer text and type, start and
 * end times, an optional image, and the lists of liking users and of students who answered right,
 * answered wrong or did not answer. answerFromJsonObject maps one JSON object onto it. The three
 * student lists go through the same AnswerData factory, and the like list goes through FavUser.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class implements Serializable, Java serialization of an instance succeeds only if
 * the FavUser and AnswerData elements held in its lists are serializable too. Otherwise writing
 * throws NotSerializableException.
 */
public class Answer implements Serializable {
    private String answer;
    private int answerType;
    /**
     * The start and end times are ints, so values read from JSON must fit in 32 bits.
     */
    private int endDatetime;
    private int endSec;
    private String examImg;//试卷图片
    private int examMicFinish;
    private int examMicId;
    private List<FavUser> favUserList;//点赞列表
    private int itemExamId;
    private List<AnswerData> rightList;//答对的学生
    private List<AnswerData> unanswerList;//未答题的学生
    private List<AnswerData> wrongList;//答错的学生
    private int startDatetime;//开始时间
    private int startSec;
    private String type;
    private int xclassExamId;//答题id

    public int getXclassExamId() {
        return xclassExamId;
    }

    public void setXclassExamId(int xclassExamId) {
        this.xclassExamId = xclassExamId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public int getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(int endDatetime) {
        this.endDatetime = endDatetime;
    }

    public int getEndSec() {
        return endSec;
    }

    public void setEndSec(int endSec) {
        this.endSec = endSec;
    }

    public String getExamImg() {
        return examImg;
    }

    public void setExamImg(String examImg) {
        this.examImg = examImg;
    }

    public int getExamMicFinish() {
        return examMicFinish;
    }

    public void setExamMicFinish(int examMicFinish) {
        this.examMicFinish = examMicFinish;
    }

    public int getExamMicId() {
        return examMicId;
    }

    public void setExamMicId(int examMicId) {
        this.examMicId = examMicId;
    }

    public List<FavUser> getFavUserList() {
        return favUserList;
    }

    public void setFavUserList(List<FavUser> favUserList) {
        this.favUserList = favUserList;
    }

    public int getItemExamId() {
        return itemExamId;
    }

    public void setItemExamId(int itemExamId) {
        this.itemExamId = itemExamId;
    }

    public List<AnswerData> getRightList() {
        return rightList;
    }

    public void setRightList(List<AnswerData> rightList) {
        this.rightList = rightList;
    }

    public List<AnswerData> getUnanswerList() {
        return unanswerList;
    }

    public void setUnanswerList(List<AnswerData> unanswerList) {
        this.unanswerList = unanswerList;
    }

    public List<AnswerData> getWrongList() {
        return wrongList;
    }

    public void setWrongList(List<AnswerData> wrongList) {
        this.wrongList = wrongList;
    }

    public int getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(int startDatetime) {
        this.startDatetime = startDatetime;
    }

    public int getStartSec() {
        return startSec;
    }

    public void setStartSec(int startSec) {
        this.startSec = startSec;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null for a null object; otherwise it always builds an Answer. Most keys are
     * snake_case, but "examImg" and "favUsers" are camelCase, so renaming a key means matching the
     * server's exact spelling. Absent integer keys become 0 and absent string keys stay null.
     */
    public static Answer answerFromJsonObject(JSONObject jobj) {
        Answer answer = null;
        if (null != jobj) {
            answer = new Answer();
            answer.setXclassExamId(jobj.getIntValue("xclass_exam_id"));
            answer.setAnswer(jobj.getString("answer"));
            answer.setAnswerType(jobj.getIntValue("answer_type"));
            answer.setEndDatetime(jobj.getIntValue("end_datetime"));
            answer.setEndSec(jobj.getIntValue("end_sec"));
            answer.setExamImg(jobj.getString("examImg"));
            answer.setExamMicFinish(jobj.getIntValue("exam_mic_finish"));
            answer.setExamMicId(jobj.getIntValue("exam_mic_id"));
            answer.setFavUserList(FavUser.favUserJSONObject(jobj.getJSONArray("favUsers")));
            answer.setItemExamId(jobj.getIntValue("item_exam_id"));
            // The "right", "unanswer" and "wrong" arrays are parsed separately. A student can
            // therefore appear in more than one list if the server sends them that way, since
            // nothing here merges or deduplicates them.
            answer.setRightList(AnswerData.answerDatasFormJSONObject(jobj.getJSONArray("right")));
            answer.setUnanswerList(AnswerData.answerDatasFormJSONObject(jobj.getJSONArray("unanswer")));
            answer.setWrongList(AnswerData.answerDatasFormJSONObject(jobj.getJSONArray("wrong")));
            answer.setStartDatetime(jobj.getIntValue("start_datetime"));
            answer.setStartSec(jobj.getIntValue("start_sec"));
            answer.setType(jobj.getString("type"));
        }
        return answer;
    }
}
