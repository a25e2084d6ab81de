/*
 * Holds one error-reason category and turns fastjson arrays into lists of these reasons; it is
 * also Parcelable. Three static parsers read arrays from different responses, and each fills only
 * the fields it reads, leaving the rest at null or 0. All three return null, not an empty list,
 * when the array is null or empty, and each casts every element to JSONObject, so a non-object
 * element throws ClassCastException. The parcel form always carries all five fields, including any
 * that a parser left at their defaults.
 */
package cn.j0.task.dao.bean.wrong;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SysReason implements Parcelable {

    private String description;
    private int level;
    private String sysReasonId;
    private String sysReasonName;
    private int examCount;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSysReasonId() {
        return sysReasonId;
    }

    public void setSysReasonId(String sysReasonId) {
        this.sysReasonId = sysReasonId;
    }

    public String getSysReasonName() {
        return sysReasonName;
    }

    public void setSysReasonName(String sysReasonName) {
        this.sysReasonName = sysReasonName;
    }

    public int getExamCount() {
        return examCount;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

    /**
     * Fills description, level, sysReasonId and sysReasonName; examCount is never read here and
     * stays 0. A missing level key reads as 0, and a missing string key reads as null.
     */
    public static ArrayList<SysReason> getSysReasons(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }
        ArrayList<SysReason> sysReasonList = new ArrayList<>(jsonArray.size());
        for (Object obj : jsonArray) {
            JSONObject jsonObject = (JSONObject) obj;
            SysReason sysReason = new SysReason();
            sysReason.setDescription(jsonObject.getString("description"));
            sysReason.setLevel(jsonObject.getIntValue("level"));
            sysReason.setSysReasonId(jsonObject.getString("sysReasonId"));
            sysReason.setSysReasonName(jsonObject.getString("sysReasonName"));
            sysReasonList.add(sysReason);
        }
        return sysReasonList;
    }

    /**
     * Fills only sysReasonId and sysReasonName, so description stays null and level and examCount
     * stay 0. Exam.getNoteDetails uses this parser for the reasons attached to one exam.
     */
    public static List<SysReason> getExamSysReasons(JSONArray array) {
        if (array == null || array.isEmpty()) {
            return null;
        }
        List<SysReason> sysReasonList = new ArrayList<>(array.size());
        for (Object obj : array) {
            JSONObject jsonObject = (JSONObject) obj;
            SysReason sysReason = new SysReason();
            sysReason.setSysReasonId(jsonObject.getString("sysReasonId"));
            sysReason.setSysReasonName(jsonObject.getString("sysReasonName"));
            sysReasonList.add(sysReason);
        }
        return sysReasonList;
    }

    /**
     * Fills examCount, sysReasonId and sysReasonName for per-reason counts; description stays null
     * and level stays 0. For example, the element {"examCount":3,"sysReasonId":"a"} gives
     * examCount 3, sysReasonId "a" and a null name.
     */
    public static List<SysReason> getStatByNotesource(JSONArray statByNotesource) {
        if (statByNotesource == null || statByNotesource.isEmpty()) {
            return null;
        }
        List<SysReason> sysReasonList = new ArrayList<>(statByNotesource.size());
        for (Object obj : statByNotesource) {
            JSONObject jsonObject = (JSONObject) obj;
            SysReason sysReason = new SysReason();
            sysReason.setExamCount(jsonObject.getIntValue("examCount"));
            sysReason.setSysReasonId(jsonObject.getString("sysReasonId"));
            sysReason.setSysReasonName(jsonObject.getString("sysReasonName"));
            sysReasonList.add(sysReason);
        }
        return sysReasonList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (description, level, sysReasonId, sysReasonName, examCount) must match
        // the reads in SysReason(Parcel) exactly. Mixing up a String and an int slot would corrupt
        // every field after it.
        dest.writeString(this.description);
        dest.writeInt(this.level);
        dest.writeString(this.sysReasonId);
        dest.writeString(this.sysReasonName);
        dest.writeInt(this.examCount);
    }

    public SysReason() {
    }

    protected SysReason(Parcel in) {
        this.description = in.readString();
        this.level = in.readInt();
        this.sysReasonId = in.readString();
        this.sysReasonName = in.readString();
        this.examCount = in.readInt();
    }

    public static final Parcelable.Creator<SysReason> CREATOR = new Parcelable.Creator<SysReason>() {
        @Override
        public SysReason createFromParcel(Parcel source) {
            return new SysReason(source);
        }

        @Override
        public SysReason[] newArray(int size) {
            return new SysReason[size];
        }
    };
}
