/*
 * Holds one day's exam counts: a date string plus counts of exams done, wrong and mastered. The
 * static factory builds instances from a fastjson object, and Android components pass them around
 * as Parcelables. The factory reads the "dailyExamStat" array of a parent object and creates one
 * instance per element. writeToParcel and the Parcel constructor must list the fields in the same
 * order, because a Parcel stores values by position, not by name.
 */
package cn.j0.task.dao.bean.weekly;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DailyExamStat implements Parcelable {

    private String date;
    private int doExamCount;
    private int errorExamCount;
    private int masterExamCount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public int getMasterExamCount() {
        return masterExamCount;
    }

    public void setMasterExamCount(int masterExamCount) {
        this.masterExamCount = masterExamCount;
    }

    /**
     * Returns null, not an empty list, when the key is absent or the array is empty, so callers
     * must check for null. Each element must be a JSON object, or the cast throws
     * ClassCastException. Missing count keys become 0 through getIntValue, so
     * {"dailyExamStat":[{"doExamCount":5}]} yields one entry with counts 5, 0 and 0 and a null
     * date.
     */
    public static List<DailyExamStat> dailyExamStatsFormJSONObject(com.alibaba.fastjson.JSONObject jobj) {
        JSONArray jsonArray = jobj.getJSONArray("dailyExamStat");
        List<DailyExamStat> dailyExamStats;
        if (jsonArray == null || jsonArray.size() == 0) {
            return null;
        } else {
            dailyExamStats = new ArrayList<>();
            for (Object object : jsonArray) {
                com.alibaba.fastjson.JSONObject d = (com.alibaba.fastjson.JSONObject) object;
                DailyExamStat dailyExamStat = new DailyExamStat();
                dailyExamStat.setDate(d.getString("date"));
                dailyExamStat.setDoExamCount(d.getIntValue("doExamCount"));
                dailyExamStat.setErrorExamCount(d.getIntValue("errorExamCount"));
                dailyExamStat.setMasterExamCount(d.getIntValue("masterExamCount"));
                dailyExamStats.add(dailyExamStat);
            }
            return dailyExamStats;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.doExamCount);
        dest.writeInt(this.errorExamCount);
        dest.writeInt(this.masterExamCount);
    }

    public DailyExamStat() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; reordering either side
     * shifts every value after the change.
     */
    protected DailyExamStat(Parcel in) {
        this.date = in.readString();
        this.doExamCount = in.readInt();
        this.errorExamCount = in.readInt();
        this.masterExamCount = in.readInt();
    }

    public static final Parcelable.Creator<DailyExamStat> CREATOR = new Parcelable.Creator<DailyExamStat>() {
        @Override
        public DailyExamStat createFromParcel(Parcel source) {
            return new DailyExamStat(source);
        }

        @Override
        public DailyExamStat[] newArray(int size) {
            return new DailyExamStat[size];
        }
    };
}
