/*
 * Holds exam counts (done, wrong, mastered) for one category, identified by an id and a name. The
 * static factory parses instances from JSON, and Android components pass them around as
 * Parcelables. The factory walks the "knowledgePointStat" array of the object it is given and
 * creates one instance per element. Writing to and reading from a Parcel rely on a shared field
 * order: four ints, then the name string.
 */
package cn.j0.task.dao.bean.weekly;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointStat implements Parcelable {

    private int doExamCount;
    private int errorExamCount;
    private int masterExamCount;
    private int sysCategoryId;
    private String sysCategoryName;

    public int getDoExamCount() {
        return doExamCount;
    }

    public void setDoExamCount(int doExamCount) {
        this.doExamCount = doExamCount;
    }

    public int getErrorExamCount() {
        return errorExamCount;
    }

    public void setErrorExamCount(int errorExamCount) {
        this.errorExamCount = errorExamCount;
    }

    public int getMasterExamCount() {
        return masterExamCount;
    }

    public void setMasterExamCount(int masterExamCount) {
        this.masterExamCount = masterExamCount;
    }

    public int getSysCategoryId() {
        return sysCategoryId;
    }

    public void setSysCategoryId(int sysCategoryId) {
        this.sysCategoryId = sysCategoryId;
    }

    public String getSysCategoryName() {
        return sysCategoryName;
    }

    public void setSysCategoryName(String sysCategoryName) {
        this.sysCategoryName = sysCategoryName;
    }

    /**
     * A missing or empty array makes the method return null rather than an empty list. Elements
     * that are not JSON objects throw ClassCastException at the cast. Absent numeric keys read as
     * 0 and an absent name as null. For example, an element {"sysCategoryId":7,"errorExamCount":2}
     * gives id 7, error count 2, done and mastered counts 0, and a null name.
     */
    public static List<KnowledgePointStat> knowledgePointStatsFormJSONObject(com.alibaba.fastjson.JSONObject jobj) {
        JSONArray jsonArray = jobj.getJSONArray("knowledgePointStat");
        List<KnowledgePointStat> knowledgePointStats;
        if (jsonArray == null || jsonArray.size() == 0) {
            return null;
        } else {
            knowledgePointStats = new ArrayList<>();
            for (Object object : jsonArray) {
                com.alibaba.fastjson.JSONObject k = (com.alibaba.fastjson.JSONObject) object;
                KnowledgePointStat knowledgePointStat = new KnowledgePointStat();
                knowledgePointStat.setDoExamCount(k.getIntValue("doExamCount"));
                knowledgePointStat.setErrorExamCount(k.getIntValue("errorExamCount"));
                knowledgePointStat.setMasterExamCount(k.getIntValue("masterExamCount"));
                knowledgePointStat.setSysCategoryId(k.getIntValue("sysCategoryId"));
                knowledgePointStat.setSysCategoryName(k.getString("sysCategoryName"));
                knowledgePointStats.add(knowledgePointStat);
            }

        }
        // Reached only from the non-empty branch, where the list was assigned; the empty case has
        // already returned.
        return knowledgePointStats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.doExamCount);
        dest.writeInt(this.errorExamCount);
        dest.writeInt(this.masterExamCount);
        dest.writeInt(this.sysCategoryId);
        dest.writeString(this.sysCategoryName);
    }

    public KnowledgePointStat() {
    }

    /**
     * Must mirror writeToParcel: the four ints come first and the name string last.
     */
    protected KnowledgePointStat(Parcel in) {
        this.doExamCount = in.readInt();
        this.errorExamCount = in.readInt();
        this.masterExamCount = in.readInt();
        this.sysCategoryId = in.readInt();
        this.sysCategoryName = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, and
     * arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<KnowledgePointStat> CREATOR = new Parcelable.Creator<KnowledgePointStat>() {
        @Override
        public KnowledgePointStat createFromParcel(Parcel source) {
            return new KnowledgePointStat(source);
        }

        @Override
        public KnowledgePointStat[] newArray(int size) {
            return new KnowledgePointStat[size];
        }
    };
}
