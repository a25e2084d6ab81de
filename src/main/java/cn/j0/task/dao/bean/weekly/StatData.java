/*
 * Aggregates one statistics block: overall done, wrong and mastered exam counts, plus per-day and
 * per-category breakdowns. getStatDataFromJsonObject builds it, and it travels between Android
 * components as a Parcelable. The factory descends into the "statData" child of its argument and
 * hands that child to the DailyExamStat and KnowledgePointStat factories. Their arrays must
 * therefore sit inside "statData", not beside it. Parceling writes the two lists with writeList
 * and reads them back with readList, interleaved with the ints in one fixed order.
 */
package cn.j0.task.dao.bean.weekly;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatData implements Parcelable {

    private List<DailyExamStat> dailyExamStats;
    private int doExamCount;
    private int errorExamCount;
    private List<KnowledgePointStat> knowledgePointStats;
    private int masterExamCount;

    public List<DailyExamStat> getDailyExamStats() {
        return dailyExamStats;
    }

    public void setDailyExamStats(List<DailyExamStat> dailyExamStats) {
        this.dailyExamStats = dailyExamStats;
    }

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

    public List<KnowledgePointStat> getKnowledgePointStats() {
        return knowledgePointStats;
    }

    public void setKnowledgePointStats(List<KnowledgePointStat> knowledgePointStats) {
        this.knowledgePointStats = knowledgePointStats;
    }

    public int getMasterExamCount() {
        return masterExamCount;
    }

    public void setMasterExamCount(int masterExamCount) {
        this.masterExamCount = masterExamCount;
    }
    /**
     * Returns null when the argument has no "statData" object; the argument itself must not be
     * null. Either list may be null when its array is missing or empty, while absent totals read
     * as 0.
     */
    public static StatData getStatDataFromJsonObject(JSONObject jsonObject){
        jsonObject = jsonObject.getJSONObject("statData");
        if (jsonObject == null){
            return null;
        }else {
            StatData statData = new StatData();
            statData.setDailyExamStats(DailyExamStat.dailyExamStatsFormJSONObject(jsonObject));
            statData.setDoExamCount(jsonObject.getIntValue("doExamCount"));
            statData.setErrorExamCount(jsonObject.getIntValue("errorExamCount"));
            statData.setKnowledgePointStats(KnowledgePointStat.knowledgePointStatsFormJSONObject(jsonObject));
            statData.setMasterExamCount(jsonObject.getIntValue("masterExamCount"));
            return statData;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.dailyExamStats);
        dest.writeInt(this.doExamCount);
        dest.writeInt(this.errorExamCount);
        dest.writeList(this.knowledgePointStats);
        dest.writeInt(this.masterExamCount);
    }

    public StatData() {
    }

    /**
     * Each list is allocated before readList fills it, so after unparceling both lists are
     * non-null even when the written instance held null lists. The class loaders of the element
     * types let readList recreate the Parcelable elements.
     */
    protected StatData(Parcel in) {
        this.dailyExamStats = new ArrayList<DailyExamStat>();
        in.readList(this.dailyExamStats, DailyExamStat.class.getClassLoader());
        this.doExamCount = in.readInt();
        this.errorExamCount = in.readInt();
        this.knowledgePointStats = new ArrayList<KnowledgePointStat>();
        in.readList(this.knowledgePointStats, KnowledgePointStat.class.getClassLoader());
        this.masterExamCount = in.readInt();
    }

    public static final Parcelable.Creator<StatData> CREATOR = new Parcelable.Creator<StatData>() {
        @Override
        public StatData createFromParcel(Parcel source) {
            return new StatData(source);
        }

        @Override
        public StatData[] newArray(int size) {
            return new StatData[size];
        }
    };
}
