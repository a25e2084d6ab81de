/*
 * Holds one exam item from a note-detail response and assembles it from a JSONObject in
 * getNoteDetails. Plain fields are read directly, while nested arrays and objects are passed to
 * the static parsers of ExamTag, KnowledgePoint, MyAnswer, Solution and SysReason. Because several
 * of those parsers return null for an absent or empty array, the list fields may be null instead
 * of empty after parsing. Unlike the tag and reason beans, this class is not Parcelable.
 */
package cn.j0.task.dao.bean.wrong.notedetail;

import cn.j0.task.dao.bean.wrong.ExamTag;
import cn.j0.task.dao.bean.wrong.SysReason;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Exam {

    private String createDatetime;
    private List<String> examFroms;
    private String examImgurl;
    /**
     * Declared as an ArrayList to match the return type of ExamTag.getNoteDetailExamTags, whose
     * tags always carry examCount 0.
     */
    private ArrayList<ExamTag> examTags;
    private int itemExamId;

    // 知识点
    private List<KnowledgePoint> knowledgePoints;

    private int masterFlag;
    private String microCourseUrl;

    // 我的答案
    private MyAnswer myAnswer;

    // 标准解析
    private List<Solution> solutions;

    private int subjectId;

    // 错因分类
    private List<SysReason> sysReasons;

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public List<String> getExamFroms() {
        return examFroms;
    }

    public void setExamFroms(List<String> examFroms) {
        this.examFroms = examFroms;
    }

    public String getExamImgurl() {
        return examImgurl;
    }

    public void setExamImgurl(String examImgurl) {
        this.examImgurl = examImgurl;
    }

    public ArrayList<ExamTag> getExamTags() {
        return examTags;
    }

    public void setExamTags(ArrayList<ExamTag> examTags) {
        this.examTags = examTags;
    }

    public int getItemExamId() {
        return itemExamId;
    }

    public void setItemExamId(int itemExamId) {
        this.itemExamId = itemExamId;
    }

    public List<KnowledgePoint> getKnowledgePoints() {
        return knowledgePoints;
    }

    public void setKnowledgePoints(List<KnowledgePoint> knowledgePoints) {
        this.knowledgePoints = knowledgePoints;
    }

    public int getMasterFlag() {
        return masterFlag;
    }

    public void setMasterFlag(int masterFlag) {
        this.masterFlag = masterFlag;
    }

    public String getMicroCourseUrl() {
        return microCourseUrl;
    }

    public void setMicroCourseUrl(String microCourseUrl) {
        this.microCourseUrl = microCourseUrl;
    }

    public MyAnswer getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(MyAnswer myAnswer) {
        this.myAnswer = myAnswer;
    }

    public List<Solution> getSolutions() {
        return solutions;
    }

    public void setSolutions(List<Solution> solutions) {
        this.solutions = solutions;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public List<SysReason> getSysReasons() {
        return sysReasons;
    }

    public void setSysReasons(List<SysReason> sysReasons) {
        this.sysReasons = sysReasons;
    }

    /**
     * Returns null for a null object. Otherwise every field is set even if its key is missing: int
     * fields become 0 and string fields become null, with no validation.
     */
    public static Exam getNoteDetails(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        Exam exam = new Exam();
        exam.setCreateDatetime(jsonObject.getString("createDatetime"));
        // Because the conversion target is the raw List.class, the element types are not checked
        // against String at this point.
        exam.setExamFroms(JSONArray.toJavaObject(jsonObject.getJSONArray("examFroms"),List.class));
        exam.setExamImgurl(jsonObject.getString("examImgurl"));
        // Uses the note-detail tag parser, so these tags have an id and a name but examCount is
        // left at 0.
        exam.setExamTags(ExamTag.getNoteDetailExamTags(jsonObject.getJSONArray("examTags")));
        exam.setItemExamId(jsonObject.getIntValue("itemExamId"));
        exam.setKnowledgePoints(KnowledgePoint.getKnowledgePoints(jsonObject.getJSONArray("knowledgePoints")));
        exam.setMasterFlag(jsonObject.getIntValue("masterFlag"));
        exam.setMicroCourseUrl(jsonObject.getString("microCourseUrl"));
        exam.setMyAnswer(MyAnswer.getMyAnswerFromObject(jsonObject.getJSONObject("myAnswer")));
        exam.setSolutions(Solution.getSolutions(jsonObject.getJSONArray("solutions")));
        exam.setSubjectId(jsonObject.getIntValue("subjectId"));
        // getExamSysReasons fills only the id and the name, so the description and level of each
        // reason stay empty here.
        exam.setSysReasons(SysReason.getExamSysReasons(jsonObject.getJSONArray("sysReasons")));
        return exam;
    }
}
