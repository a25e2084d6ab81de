/*
 * Holds a topic id and name, parsed from the "topics" array of a fastjson object and passed
 * between Android components as a Parcelable. The Parcel carries the id first, then the name.
 */
package cn.j0.task.dao.bean.weekly;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Topic implements Parcelable {

    private int itemTopicId;
    private String topicName;

    public int getItemTopicId() {
        return itemTopicId;
    }

    public void setItemTopicId(int itemTopicId) {
        this.itemTopicId = itemTopicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
    /**
     * Returns null for a missing or empty array instead of an empty list. Each element must be a
     * JSON object. An element lacking "itemTopicId" gets id 0, and one lacking "topicName" gets a
     * null name, so {"topics":[{"topicName":"x"}]} produces one Topic with id 0.
     */
    public static List<Topic> topicsFormJSONObject(com.alibaba.fastjson.JSONObject jobj) {
        JSONArray jsonArray = jobj.getJSONArray("topics");
        List<Topic> topics;
        if (jsonArray == null || jsonArray.size() == 0) {
            return null;
        } else {
            topics = new ArrayList<>();
            for (Object object : jsonArray) {
                com.alibaba.fastjson.JSONObject k = (com.alibaba.fastjson.JSONObject) object;
                Topic topic = new Topic();
                topic.setItemTopicId(k.getIntValue("itemTopicId"));
                topic.setTopicName(k.getString("topicName"));
                topics.add(topic);
            }
        }
        return topics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemTopicId);
        dest.writeString(this.topicName);
    }

    public Topic() {
    }

    /**
     * Reads the int before the string, matching writeToParcel.
     */
    protected Topic(Parcel in) {
        this.itemTopicId = in.readInt();
        this.topicName = in.readString();
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
