/*
 * Holds one exam tag (a count, an id and a name), builds lists of tags from fastjson arrays, and
 * carries tags between Android components as a Parcelable. Two static parsers read the same JSON
 * object shape but fill different fields: the note-info parser also reads examCount and returns a
 * List, while the note-detail parser leaves examCount at 0 and returns an ArrayList. Parceling
 * writes and reads the three fields in one fixed order, so writeToParcel and the Parcel
 * constructor must change together.
 */
package cn.j0.task.dao.bean.wrong;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ExamTag implements Parcelable {

    private int examCount;
    private int examTagId;
    private String examTagName;

    public int getExamCount() {
        return examCount;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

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
     * Returns null rather than an empty list for a null or empty array, so callers must null-check
     * the result. Each element is cast to JSONObject, so a non-object element throws
     * ClassCastException. getIntValue yields 0 for a missing key, and getString yields null.
     */
    public static List<ExamTag> getNoteInfoExamTags(JSONArray examTags) {
        List<ExamTag> tagList = null;
        if (examTags == null || examTags.isEmpty()) {
            return tagList;
        }
        tagList = new ArrayList<>(examTags.size());
        for (Object object : examTags) {
            JSONObject tagObj = (JSONObject) object;
            ExamTag tag = new ExamTag();
            tag.setExamCount(tagObj.getIntValue("examCount"));
            tag.setExamTagId(tagObj.getIntValue("examTagId"));
            tag.setExamTagName(tagObj.getString("examTagName"));
            tagList.add(tag);
        }
        return tagList;
    }

    /**
     * Follows the same rules as getNoteInfoExamTags but never reads examCount, so every tag it
     * builds has examCount 0. The ArrayList return type matches the field type that Exam stores.
     */
    public static ArrayList<ExamTag> getNoteDetailExamTags(JSONArray examTags) {
        ArrayList<ExamTag> tagList = null;
        if (examTags == null || examTags.isEmpty()) {
            return tagList;
        }
        tagList = new ArrayList<>(examTags.size());
        for (Object object : examTags) {
            JSONObject tagObj = (JSONObject) object;
            ExamTag tag = new ExamTag();
            tag.setExamTagId(tagObj.getIntValue("examTagId"));
            tag.setExamTagName(tagObj.getString("examTagName"));
            tagList.add(tag);
        }
        return tagList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (examCount, examTagId, examTagName) must match the reads in ExamTag(Parcel);
        // reordering one side shifts every value into the wrong field.
        dest.writeInt(this.examCount);
        dest.writeInt(this.examTagId);
        dest.writeString(this.examTagName);
    }

    public ExamTag() {
    }

    protected ExamTag(Parcel in) {
        this.examCount = in.readInt();
        this.examTagId = in.readInt();
        this.examTagName = in.readString();
    }

    /**
     * Android calls this creator to rebuild single tags and tag arrays from a Parcel, so it must
     * stay public static and be named CREATOR.
     */
    public static final Parcelable.Creator<ExamTag> CREATOR = new Parcelable.Creator<ExamTag>() {
        @Override
        public ExamTag createFromParcel(Parcel source) {
            return new ExamTag(source);
        }

        @Override
        public ExamTag[] newArray(int size) {
            return new ExamTag[size];
        }
    };
}
