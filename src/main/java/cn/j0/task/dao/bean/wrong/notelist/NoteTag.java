/*
 * A tag attached to a note-list exam, holding only an id and a name. getNotes builds the list that
 * Exam.getExams stores for each exam.
 */
package cn.j0.task.dao.bean.wrong.notelist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NoteTag {
    private int examTagId;
    private String examTagName;

    public int getExamTagId() {
        return examTagId;
    }

    public void setExamTagId(int examTagId) {
        this.examTagId = examTagId;
    }

    public String getExamTagName() {
        return examTagName;
    }

    public void setExamTagName(String examTagName) {
        this.examTagName = examTagName;
    }

    /**
     * Yields null, not an empty list, for a null or empty array. Each element is cast to
     * JSONObject. An absent examTagId becomes 0 and an absent examTagName stays null.
     */
    public static List<NoteTag> getNotes(JSONArray jsonArray) {
        List<NoteTag> noteTags = null;
        if (null != jsonArray && !jsonArray.isEmpty()) {
            noteTags = new ArrayList<NoteTag>(jsonArray.size());
            for (Object obj : jsonArray) {
                JSONObject jobj = (JSONObject) obj;
                NoteTag noteTag = new NoteTag();
                noteTag.setExamTagId(jobj.getIntValue("examTagId"));
                noteTag.setExamTagName(jobj.getString("examTagName"));
                noteTags.add(noteTag);
            }
        }
        return noteTags;
    }
}
