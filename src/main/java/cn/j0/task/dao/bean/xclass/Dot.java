/*
 * A single "dot" event from a user, carrying a nickname, start time, type string, uuid and a local
 * click counter. It can be built from JSON with dotFromJsonObject and passed between Android
 * components as a Parcelable. The CREATOR reads fields back in exactly the order writeToParcel
 * writes them.
 */
package cn.j0.task.dao.bean.xclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class Dot implements Parcelable {
    public static final Creator<Dot> CREATOR = new Creator<Dot>() {
        @Override
        public Dot createFromParcel(Parcel source) {
            // The read order here must match writeToParcel field for field. Swapping two reads
            // would shift the later values into the wrong fields, for example putting startSec
            // into type.
            Dot m = new Dot();
            m.nickName = source.readString();
            m.startDatetime = source.readInt();
            m.startSec = source.readInt();
            m.type = source.readString();
            m.uuid = source.readString();
            return m;
        }

        @Override
        public Dot[] newArray(int size) {
            return new Dot[size];
        }
    };
    private String nickName;
    private int startDatetime;
    private int startSec;
    private String type;
    private String uuid;
    /**
     * The counter starts at 1 and is neither read from JSON nor written to the parcel. Any Dot
     * that is rebuilt from a parcel or parsed from JSON therefore has a clickCount of 1, whatever
     * value the sender had.
     */
    private int clickCount = 1;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * Returns null for a null object. The JSON key is "nickname" in lower case while the field is
     * nickName. Absent times become 0 and absent strings stay null.
     */
    public static Dot dotFromJsonObject(JSONObject jobj) {
        Dot dot = null;
        if (null != jobj) {
            dot = new Dot();
            dot.setNickName(jobj.getString("nickname"));
            dot.setStartDatetime(jobj.getIntValue("start_datetime"));
            dot.setStartSec(jobj.getIntValue("start_sec"));
            dot.setType(jobj.getString("type"));
            dot.setUuid(jobj.getString("uuid"));
        }
        return dot;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeInt(startDatetime);
        dest.writeInt(startSec);
        dest.writeString(type);
        dest.writeString(uuid);
    }
}
