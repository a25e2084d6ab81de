/*
 * One entry in a note list: an exam item with its creation time, image address, type, subject,
 * mastery flag, attached tags and system reasons. getExams converts a JSON array into these,
 * delegating each entry's nested "noteTags" array to NoteTag.getNotes and its "sysReasons" array
 * to SysReason.getExamSysReasons.
 */
package cn.j0.task.dao.bean.wrong.notelist;

import cn.j0.task.dao.bean.wrong.SysReason;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Exam {
    /**
     * Kept as the raw string from JSON; no date parsing happens in this class.
     */
    private String createDatetime;//创建时间
    private String examImgurl;//题目图片地址
    private int examType;//题目类型
    private int itemExamId;//题目id
    private int masterFlag;//掌握标记
    private List<NoteTag> noteTags;//标签信息
    private int subjectId;//科目
    private List<SysReason> sysReasons;

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getExamImgurl() {
        return examImgurl;
    }

    public void setExamImgurl(String examImgurl) {
        this.examImgurl = examImgurl;
    }

    public int getExamType() {
        return examType;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public int getItemExamId() {
        return itemExamId;
    }

    public void setItemExamId(int itemExamId) {
        this.itemExamId = itemExamId;
    }

    public int getMasterFlag() {
        return masterFlag;
    }

    public void setMasterFlag(int masterFlag) {
        this.masterFlag = masterFlag;
    }

    public List<NoteTag> getNoteTags() {
        return noteTags;
    }

    public void setNoteTags(List<NoteTag> noteTags) {
        this.noteTags = noteTags;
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
     * Returns null for a null or empty array instead of an empty list. Each element must be a
     * JSONObject, otherwise the cast throws. Integer keys that are absent become 0, so a missing
     * itemExamId or subjectId is indistinguishable from a real 0.
     */
    public static List<Exam> getExams(JSONArray jsonArray) {
        List<Exam> exams = null;
        if (null != jsonArray && !jsonArray.isEmpty()) {
            exams = new ArrayList<Exam>(jsonArray.size());
            for (Object obj : jsonArray) {
                JSONObject jobj = (JSONObject) obj;
                Exam exam = new Exam();
                exam.setCreateDatetime(jobj.getString("createDatetime"));
                exam.setExamImgurl(jobj.getString("examImgurl"));
                exam.setExamType(jobj.getIntValue("examType"));
                exam.setItemExamId(jobj.getIntValue("itemExamId"));
                exam.setMasterFlag(jobj.getIntValue("masterFlag"));
                // The nested tag list is null whenever the entry has no "noteTags" array or it is
                // empty, because NoteTag.getNotes returns null in both cases.
                exam.setNoteTags(NoteTag.getNotes(jobj.getJSONArray("noteTags")));
                exam.setSubjectId(jobj.getIntValue("subjectId"));
                // This uses getExamSysReasons, a different SysReason factory from the one NoteInfo
                // calls for its top-level "sysReasons" array.
                exam.setSysReasons(SysReason.getExamSysReasons(jobj.getJSONArray("sysReasons")));
                exams.add(exam);
            }
        }
        return exams;
    }
}
