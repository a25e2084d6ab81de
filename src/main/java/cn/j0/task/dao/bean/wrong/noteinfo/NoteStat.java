/*
 * Summary counters for a user's notes: total notes, mastered notes, and the same two counts for
 * the week. getNoteStat fills them from the "noteStat" object that NoteInfo extracts.
 */
package cn.j0.task.dao.bean.wrong.noteinfo;

import com.alibaba.fastjson.JSONObject;

public class NoteStat {
    private int masterCount;
    private int noteCount;
    private int weekMasterCount;
    private int weekNoteCount;

    public int getMasterCount() {
        return masterCount;
    }

    public void setMasterCount(int masterCount) {
        this.masterCount = masterCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getWeekMasterCount() {
        return weekMasterCount;
    }

    public void setWeekMasterCount(int weekMasterCount) {
        this.weekMasterCount = weekMasterCount;
    }

    public int getWeekNoteCount() {
        return weekNoteCount;
    }

    public void setWeekNoteCount(int weekNoteCount) {
        this.weekNoteCount = weekNoteCount;
    }

    /**
     * Returns null only when the object is null. Any missing counter key is read as 0 by
     * getIntValue, so an empty object yields a NoteStat with all four counts at 0 rather than
     * null.
     */
    public static NoteStat getNoteStat(JSONObject jobj) {
        NoteStat result = null;
        if (null != jobj) {
            result = new NoteStat();
            result.setMasterCount(jobj.getIntValue("masterCount"));
            result.setNoteCount(jobj.getIntValue("noteCount"));
            result.setWeekMasterCount(jobj.getIntValue("weekMasterCount"));
            result.setWeekNoteCount(jobj.getIntValue("weekNoteCount"));
        }
        return result;
    }
}
