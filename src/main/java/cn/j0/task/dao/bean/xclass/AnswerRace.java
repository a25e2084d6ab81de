/*
 * Model of an answer race (grab) round: start and end times, a type string, a grab id and the list
 * of grab entries. answerRaceFromJsonObject fills it from one JSON object and delegates the "grab"
 * array to Grab.grabFormJSONObject.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AnswerRace {
    private int endDatetime;
    private int endSec;
    private List<Grab> grabList;
    private int startDatetime;
    private int startSec;
    private String type;
    private int xclassGrabId;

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

    public List<Grab> getGrabList() {
        return grabList;
    }

    public void setGrabList(List<Grab> grabList) {
        this.grabList = grabList;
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

    public int getXclassGrabId() {
        return xclassGrabId;
    }

    public void setXclassGrabId(int xclassGrabId) {
        this.xclassGrabId = xclassGrabId;
    }

    /**
     * Returns null only for a null object. All integer keys are snake_case and default to 0 when
     * absent. The type string stays null if missing. No check relates start to end, so an end of 0
     * can come from a missing key as well as from real data.
     */
    public static AnswerRace answerRaceFromJsonObject(JSONObject jobj) {
        AnswerRace answerRace = null;
        if (null != jobj) {
            answerRace = new AnswerRace();
            answerRace.setEndDatetime(jobj.getIntValue("end_datetime"));
            answerRace.setEndSec(jobj.getIntValue("end_sec"));
            // The grab list comes entirely from the Grab factory. Its handling of an absent "grab"
            // key decides whether grabList is null or empty.
            answerRace.setGrabList(Grab.grabFormJSONObject(jobj.getJSONArray("grab")));
            answerRace.setStartDatetime(jobj.getIntValue("start_datetime"));
            answerRace.setStartSec(jobj.getIntValue("start_sec"));
            answerRace.setType(jobj.getString("type"));
            answerRace.setXclassGrabId(jobj.getIntValue("xclass_grab_id"));
        }
        return answerRace;
    }
}
