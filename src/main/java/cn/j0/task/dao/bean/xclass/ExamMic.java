/*
 * Builds an exam-style course item from one timeline JSON entry. It reuses every MicroCourse field
 * and adds the exam source and exam id. The static factory copies each key into a setter, so a
 * missing numeric key becomes 0 and a missing string becomes null, as fastjson's getIntValue and
 * getString return.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONObject;

public class ExamMic extends MicroCourse {
    private String examSrc;
    private int examid;

    /**
     * This field shadows the superclass type field. The two overrides below read and write only
     * this copy, so the MicroCourse type field of an ExamMic stays null.
     */
    private String type;

    public String getExamSrc() {
        return examSrc;
    }

    public void setExamSrc(String examSrc) {
        this.examSrc = examSrc;
    }

    public int getExamid() {
        return examid;
    }

    public void setExamid(int examid) {
        this.examid = examid;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null for a null object. The to_youku_status and youku_file_id keys are not read
     * here, so an ExamMic keeps a null file id and status 0.
     */
    public static ExamMic examMicFromJsonObject(JSONObject jobj) {
        ExamMic examMic;
        if (jobj == null) {
            examMic = null;
        } else {
            examMic = new ExamMic();
            examMic.setExamSrc(jobj.getString("exam_src"));
            examMic.setExamid(jobj.getIntValue("examid"));
            examMic.setCoverImg(jobj.getString("coverImg"));
            examMic.setDurationSec(jobj.getIntValue("duration_sec"));
            examMic.setFavUserList(FavUser.favUserJSONObject(jobj.getJSONArray("favUsers")));
            examMic.setItemMicrocourseId(jobj.getIntValue("item_microcourse_id"));
            examMic.setOpsList(Ops.opsFormJSONObject(jobj.getJSONArray("ops")));
            examMic.setStartDateTime(jobj.getIntValue("start_datetime"));
            examMic.setStartSec(jobj.getIntValue("start_sec"));
            examMic.setType(jobj.getString("type"));
            examMic.setUrl(jobj.getString("url"));
            examMic.setXclassRecordId(jobj.getIntValue("xclass_record_id"));
        }
        return examMic;
    }
}
