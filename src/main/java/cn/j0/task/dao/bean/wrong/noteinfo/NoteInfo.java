/*
 * Top-level model of a note-info response: exam sources, exam tags, subjects, system reasons and a
 * NoteStat summary, together with a status code and message. getNoteInfo is the entry point. It
 * reads the scalar keys itself and hands each nested array or object to the static factory of the
 * matching child type. Because ExamFrom and NoteStat return null for absent input, examFroms and
 * noteStat can be null on a built instance.
 */
package cn.j0.task.dao.bean.wrong.noteinfo;

import cn.j0.task.dao.bean.Subject;
import cn.j0.task.dao.bean.wrong.ExamTag;
import cn.j0.task.dao.bean.wrong.SysReason;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NoteInfo {
    private List<ExamFrom> examFroms;
    private List<ExamTag> examTags;
    private String message;
    private NoteStat noteStat;
    private int status;
    private List<Subject> subjects;
    /**
     * Declared as ArrayList rather than List, so the setter and SysReason.getSysReasons must both
     * deal in ArrayList for the factory's assignment to compile.
     */
    private ArrayList<SysReason> sysReasons;

    public List<ExamFrom> getExamFroms() {
        return examFroms;
    }

    public void setExamFroms(List<ExamFrom> examFroms) {
        this.examFroms = examFroms;
    }

    public List<ExamTag> getExamTags() {
        return examTags;
    }

    public void setExamTags(List<ExamTag> examTags) {
        this.examTags = examTags;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public NoteStat getNoteStat() {
        return noteStat;
    }

    public void setNoteStat(NoteStat noteStat) {
        this.noteStat = noteStat;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    public ArrayList<SysReason> getSysReasons() {
        return sysReasons;
    }

    public void setSysReasons(ArrayList<SysReason> sysReasons) {
        this.sysReasons = sysReasons;
    }

    /**
     * Returns null for a null object; otherwise it always returns an instance, even when every key
     * is absent. In that case status is 0 from getIntValue and message is null. The child
     * factories are called in a fixed order, but none depends on another, so the order carries no
     * meaning.
     */
    public static NoteInfo getNoteInfo(JSONObject jobj) {
        NoteInfo result = null;
        if (null != jobj) {
            result = new NoteInfo();
            result.setExamFroms(ExamFrom.getExamFroms(jobj.getJSONArray("examFroms")));
            result.setExamTags(ExamTag.getNoteInfoExamTags(jobj.getJSONArray("examTags")));
            result.setMessage(jobj.getString("message"));
            result.setNoteStat(NoteStat.getNoteStat(jobj.getJSONObject("noteStat")));
            // The status and message are copied from the response body as-is and are not checked
            // here, so a caller must inspect status itself.
            result.setStatus(jobj.getIntValue("status"));
            result.setSubjects(Subject.getSubjects(jobj.getJSONArray("subjects")));
            result.setSysReasons(SysReason.getSysReasons(jobj.getJSONArray("sysReasons")));
        }
        return result;
    }
}
