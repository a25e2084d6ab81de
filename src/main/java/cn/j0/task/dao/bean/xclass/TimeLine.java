/*
 * Splits the timelines array of a server response into typed entries. Each TimeLine keeps its type
 * string and sets at most one payload field. The payload is chosen by comparing that string with
 * the TYPE_ constants and passing the same JSON object to the matching class's factory. Click
 * entries are left out of that list and collected instead by dotsFromJsonObject, so code that
 * needs both must call both methods on the same response.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TimeLine {
    private String type;
    /**
     * The type key is compared with these strings exactly, case included, in both parsing methods.
     */
    public static final String TYPE_DOT = "click";
    public static final String TYPE_TASK = "task";
    public static final String TYPE_EXAMMIC = "examMic";
    public static final String TYPE_ROLLNAME = "roll";
    public static final String TYPE_ANSWERRACE = "grab";
    public static final String TYPE_MICROCOURSE = "record";
    public static final String TYPE_ANSWER = "exam";
    public static final String TYPE_WRITING = "writing";
    public static final String TYPE_STARTCLASS = "start";
    public static final String TYPE_ENDCLASS = "end";


    private XclassTask xclassTask;
    private StartClass startClass;
    private MicroCourse microCourse;
    /**
     * timeLinesFromJsonObject never sets this field, because it skips click entries.
     */
    private Dot dot;
    private AnswerRace answerRace;
    private Writing writing;
    private RollName rollName;
    private Answer answer;
    private EndClass endClass;
    private ExamMic examMic;

    public XclassTask getXclassTask() {
        return xclassTask;
    }

    public void setXclassTask(XclassTask xclassTask) {
        this.xclassTask = xclassTask;
    }

    public StartClass getStartClass() {
        return startClass;
    }

    public void setStartClass(StartClass startClass) {
        this.startClass = startClass;
    }

    public MicroCourse getMicroCourse() {
        return microCourse;
    }

    public void setMicroCourse(MicroCourse microCourse) {
        this.microCourse = microCourse;
    }

    public Dot getDot() {
        return dot;
    }

    public void setDot(Dot dot) {
        this.dot = dot;
    }

    public AnswerRace getAnswerRace() {
        return answerRace;
    }

    public void setAnswerRace(AnswerRace answerRace) {
        this.answerRace = answerRace;
    }

    public Writing getWriting() {
        return writing;
    }

    public void setWriting(Writing writing) {
        this.writing = writing;
    }

    public RollName getRollName() {
        return rollName;
    }

    public void setRollName(RollName rollName) {
        this.rollName = rollName;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public EndClass getEndClass() {
        return endClass;
    }

    public void setEndClass(EndClass endClass) {
        this.endClass = endClass;
    }

    public ExamMic getExamMic() {
        return examMic;
    }

    public void setExamMic(ExamMic examMic) {
        this.examMic = examMic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static String getTypeMicrocourse() {
        return TYPE_MICROCOURSE;
    }

    /**
     * Returns null when timelines is missing or empty; jobj itself must be non-null. For example,
     * entries of type start, click and record give a list of two TimeLines, with the click entry
     * dropped.
     */
    public static List<TimeLine> timeLinesFromJsonObject(JSONObject jobj) {
        List<TimeLine> timeLines;
        JSONArray list = jobj.getJSONArray("timelines");
        if (list == null||list.size()==0) {
            timeLines = null;
        } else {
            timeLines = new ArrayList<>();
            for (Object item : list) {
                JSONObject w = (JSONObject) item;
                TimeLine timeLine = new TimeLine();
                String type = w.getString("type");
                timeLine.setType(type);
                // An unrecognised type matches no branch, but its TimeLine is still added with
                // only the type set.
                if (type.equals(TYPE_TASK)) {
                    timeLine.setXclassTask(XclassTask.xclassTaskFromJsonObject(w));
                } else if (type.equals(TYPE_STARTCLASS)) {
                    timeLine.setStartClass(StartClass.startClassFromJsonObject(w));
                } else if (type.equals(TYPE_MICROCOURSE)) {
                    timeLine.setMicroCourse(MicroCourse.microCourseFromJsonObject(w));
                } else if (type.equals(TYPE_DOT)) {
                    // The continue skips the add below, so click entries never appear in this
                    // list.
                    continue;
                } else if (type.equals(TYPE_ANSWERRACE)) {
                    timeLine.setAnswerRace(AnswerRace.answerRaceFromJsonObject(w));
                } else if (type.equals(TYPE_WRITING)) {
                    timeLine.setWriting(Writing.writingFromJsonObject(w));
                } else if (type.equals(TYPE_ROLLNAME)) {
                    timeLine.setRollName(RollName.rollNameFromJsonObject(w));
                } else if (type.equals(TYPE_ANSWER)) {
                    timeLine.setAnswer(Answer.answerFromJsonObject(w));
                } else if (type.equals(TYPE_ENDCLASS)) {
                    timeLine.setEndClass(EndClass.endClassFromJsonObject(w));
                } else if (type.equals(TYPE_EXAMMIC)) {
                    timeLine.setExamMic(ExamMic.examMicFromJsonObject(w));
                }
                timeLines.add(timeLine);
            }
        }
        return timeLines;
    }

    /**
     * Reads the same timelines array but keeps only click entries, in their order. If the array
     * has entries but none are clicks, the result is an empty list rather than null. For example,
     * start, click, record gives a list of one Dot.
     */
    public static ArrayList<Dot> dotsFromJsonObject(JSONObject jobj) {
        ArrayList<Dot> dotList;
        JSONArray list = jobj.getJSONArray("timelines");
        if (list == null||list.size()==0) {
            dotList = null;
        } else {
            dotList = new ArrayList<>();
            for (Object item : list) {
                JSONObject w = (JSONObject) item;
                String type = w.getString("type");
                if (type.equals(TYPE_DOT)) {
                    dotList.add(Dot.dotFromJsonObject(w));
                }
            }
        }

        return dotList;
    }

}
