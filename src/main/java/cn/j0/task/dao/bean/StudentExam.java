/*
 * Parses the "studentExams" array of a JSON response into StudentExam beans. Each entry combines
 * counters, timestamps and an image URL from the exam object itself with the nickname, uuid and
 * avatar URLs from its nested "user" object. The vote flag gets a sentinel value when it is blank,
 * so "no vote" can be told apart from a real numeric flag. Unlike the other parsers in this
 * package, it returns an empty list rather than null when there is nothing to parse.
 */
package cn.j0.task.dao.bean;

import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生练习
 */
public class StudentExam {
    /**
     * The counters below are read with getIntValue, so each one is 0 when its key is absent.
     */
    private int caiCount;
    private int coinCount;
    private String createDatetime;
    /**
     * Kept as an int copied straight from JSON, not as a boolean.
     */
    private int hasBought;
    /**
     * These four URLs come from the user's nested "avatar" object, not from the exam entry.
     */
    private String HEADER_100;
    private String HEADER_25;
    private String HEADER_50;
    private String HEADER_75;
    private String nickname;
    private int studentExamId;
    private String studentExamImgUrl;
    private String updateDatetime;
    private String uuid;
    private int viewCount;
    /**
     * Holds -1 when the JSON voteFlag was blank; otherwise it holds the parsed integer.
     */
    private int voteFlag;
    private int zanCount;

    public int getCaiCount() {
        return caiCount;
    }

    public void setCaiCount(int caiCount) {
        this.caiCount = caiCount;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public int getHasBought() {
        return hasBought;
    }

    public void setHasBought(int hasBought) {
        this.hasBought = hasBought;
    }

    public int getStudentExamId() {
        return studentExamId;
    }

    public void setStudentExamId(int studentExamId) {
        this.studentExamId = studentExamId;
    }

    public String getStudentExamImgUrl() {
        return studentExamImgUrl;
    }

    public void setStudentExamImgUrl(String studentExamImgUrl) {
        this.studentExamImgUrl = studentExamImgUrl;
    }

    public String getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }

    public String getHEADER_100() {
        return HEADER_100;
    }

    public void setHEADER_100(String HEADER_100) {
        this.HEADER_100 = HEADER_100;
    }

    public String getHEADER_75() {
        return HEADER_75;
    }

    public void setHEADER_75(String HEADER_75) {
        this.HEADER_75 = HEADER_75;
    }

    public String getHEADER_50() {
        return HEADER_50;
    }

    public void setHEADER_50(String HEADER_50) {
        this.HEADER_50 = HEADER_50;
    }

    public String getHEADER_25() {
        return HEADER_25;
    }

    public void setHEADER_25(String HEADER_25) {
        this.HEADER_25 = HEADER_25;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getVoteFlag() {
        return voteFlag;
    }

    public void setVoteFlag(int voteFlag) {
        this.voteFlag = voteFlag;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    /**
     * Never returns null: the list is created before the array is checked, so a missing or empty
     * "studentExams" gives an empty list.
     */
    public static List<StudentExam> studentExamFormJSONObject(JSONObject jobj) {
        List<StudentExam> studentExams = new ArrayList<>();
        JSONArray list = jobj.getJSONArray("studentExams");

        if (list != null && list.size() != 0) {
            for (Object o : list) {
                // Each element must be a JSON object, or the cast throws ClassCastException.
                JSONObject s = (JSONObject) o;
                StudentExam studentExam = new StudentExam();
                studentExam.setCaiCount(s.getIntValue("caiCount"));
                studentExam.setCoinCount(s.getIntValue("coinCount"));
                studentExam.setCreateDatetime(s.getString("createDatetime"));
                studentExam.setHasBought(s.getIntValue("hasBought"));
                studentExam.setStudentExamId(s.getIntValue("studentExamId"));
                studentExam.setStudentExamImgUrl(s.getString("studentExamImgUrl"));
                studentExam.setUpdateDatetime(s.getString("updateDatetime"));

                // Each entry must carry a "user" object that contains an "avatar" object.
                // getJSONObject returns null for a missing key, and the next dereference then
                // throws NullPointerException.
                JSONObject user = s.getJSONObject("user");
                JSONObject avatar = user.getJSONObject("avatar");
                studentExam.setHEADER_100(avatar.getString("HEADER_100"));
                studentExam.setHEADER_75(avatar.getString("HEADER_100"));
                studentExam.setHEADER_50(avatar.getString("HEADER_100"));
                studentExam.setHEADER_25(avatar.getString("HEADER_100"));
                studentExam.setNickname(user.getString("nickname"));
                studentExam.setUuid(user.getString("uuid"));

                studentExam.setViewCount(s.getIntValue("viewCount"));
                // The raw value is first fetched as a string, so a missing key or one that
                // StringUtil.isBlank rejects maps to -1. getIntValue alone would give 0, which
                // cannot be told apart from a real flag of 0.
                if (StringUtil.isBlank(s.getString("voteFlag"))) {
                    studentExam.setVoteFlag(-1);
                } else {
                    // A non-blank value is parsed with getIntValue. For example, "1" becomes 1.
                    studentExam.setVoteFlag(s.getIntValue("voteFlag"));
                }
                studentExam.setZanCount(s.getIntValue("zanCount"));
                studentExams.add(studentExam);
            }
        }

        return studentExams;
    }
}
