/*
 * Describes one weekly issue: its begin, end and creation time strings, cover URL, title, volume,
 * id and a read flag. The static factory turns each element of a parent object's "weeklys" array
 * into an instance. The Parcelable methods let instances travel between Android components. The
 * datetimes stay as the strings the JSON supplied; nothing here parses or checks them.
 */
package cn.j0.task.dao.bean.weekly;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Weekly implements Parcelable {

    private String beginDatetime;
    private String coverUrl;
    private String createDatetime;
    private String endDatetime;
    private int readFlag;
    private int volume;
    private int weeklyId;
    private String weeklyTitle;

    public String getBeginDatetime() {
        return beginDatetime;
    }

    public void setBeginDatetime(String beginDatetime) {
        this.beginDatetime = beginDatetime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getWeeklyId() {
        return weeklyId;
    }

    public void setWeeklyId(int weeklyId) {
        this.weeklyId = weeklyId;
    }

    public String getWeeklyTitle() {
        return weeklyTitle;
    }

    public void setWeeklyTitle(String weeklyTitle) {
        this.weeklyTitle = weeklyTitle;
    }

    /**
     * Returns null, not an empty list, when "weeklys" is absent or empty, and throws
     * ClassCastException if an element is not a JSON object. String fields missing from an element
     * stay null, and int fields become 0 through getIntValue. For example, an element
     * {"weeklyId":12,"volume":3} gives id 12, volume 3, readFlag 0 and null strings. The result
     * keeps the order of the JSON array.
     */
    public static List<Weekly> weekliesFormJSONObject(com.alibaba.fastjson.JSONObject jobj) {
        JSONArray jsonArray = jobj.getJSONArray("weeklys");
        List<Weekly> weeklys;
        if (jsonArray == null || jsonArray.size() == 0) {
            return null;
        } else {
            weeklys = new ArrayList<>();
            for (Object object : jsonArray) {
                com.alibaba.fastjson.JSONObject w = (com.alibaba.fastjson.JSONObject) object;
                Weekly weekly = new Weekly();
                weekly.setBeginDatetime(w.getString("beginDatetime"));
                weekly.setCoverUrl(w.getString("coverUrl"));
                weekly.setCreateDatetime(w.getString("createDatetime"));
                weekly.setEndDatetime(w.getString("endDatetime"));
                weekly.setReadFlag(w.getIntValue("readFlag"));
                weekly.setVolume(w.getIntValue("volume"));
                weekly.setWeeklyId(w.getIntValue("weeklyId"));
                weekly.setWeeklyTitle(w.getString("weeklyTitle"));
                weeklys.add(weekly);
            }
            return weeklys;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings, three ints, then the title string. The Parcel constructor must read in
     * this same order because a Parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.beginDatetime);
        dest.writeString(this.coverUrl);
        dest.writeString(this.createDatetime);
        dest.writeString(this.endDatetime);
        dest.writeInt(this.readFlag);
        dest.writeInt(this.volume);
        dest.writeInt(this.weeklyId);
        dest.writeString(this.weeklyTitle);
    }

    public Weekly() {
    }

    protected Weekly(Parcel in) {
        this.beginDatetime = in.readString();
        this.coverUrl = in.readString();
        this.createDatetime = in.readString();
        this.endDatetime = in.readString();
        this.readFlag = in.readInt();
        this.volume = in.readInt();
        this.weeklyId = in.readInt();
        this.weeklyTitle = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild Weekly objects, and
     * arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Weekly> CREATOR = new Parcelable.Creator<Weekly>() {
        @Override
        public Weekly createFromParcel(Parcel source) {
            return new Weekly(source);
        }

        @Override
        public Weekly[] newArray(int size) {
            return new Weekly[size];
        }
    };
}
