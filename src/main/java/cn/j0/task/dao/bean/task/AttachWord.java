/*
 * Holds a word attachment of a task and moves it between two forms, fastjson input and an Android
 * Parcel. Both JSON factories share commGetAttachment, which reads every field: the list factory
 * calls it once per element and the single factory calls it once. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must write and read the same ten values, from enwordId to
 * type, in the same order, or a round trip puts values into the wrong fields. Setters let other
 * code build or change an instance after parsing.
 */
package cn.j0.task.dao.bean.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttachWord implements Parcelable, Serializable {

    /**
     * These are the values expected in type; nothing here checks the parsed int against them.
     */
    public static final int TYPE_WORD = 1; // 单词
    public static final int TYPE_WORD_GROUP = 2; // 单词组

    /**
     * 附件单词的类型
     */
    public @interface Type {

    }

    private String enwordId;
    private String examples;
    private List<String> images;
    private String meaning;
    private String microcourse;

    private String name;
    private String phonogram;
    private String pron;

    private int sequence;
    private int type;

    public String getEnwordId() {
        return enwordId;
    }

    public String getExamples() {
        return examples;
    }

    public List<String> getImages() {
        return images;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getMicrocourse() {
        return microcourse;
    }

    public String getName() {
        return name;
    }

    public String getPhonogram() {
        return phonogram;
    }

    public String getPron() {
        return pron;
    }

    public int getSequence() {
        return sequence;
    }

    @Type
    public int getType() {
        return type;
    }

    public void setEnwordId(String enwordId) {
        this.enwordId = enwordId;
    }

    public void setExamples(String examples) {
        this.examples = examples;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setMicrocourse(String microcourse) {
        this.microcourse = microcourse;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhonogram(String phonogram) {
        this.phonogram = phonogram;
    }

    public void setPron(String pron) {
        this.pron = pron;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Returns ArrayList rather than List, the type Attachment stores. A null or empty array gives
     * null; otherwise there is one word per element, in array order, and each element must be a
     * JSON object or the cast throws ClassCastException.
     */
    public static ArrayList<AttachWord> getAttachWordsFromJsonArray(JSONArray jsonArray) {
        ArrayList<AttachWord> attachWords = null;
        if (jsonArray != null && !jsonArray.isEmpty()) {
            attachWords = new ArrayList<>(jsonArray.size());
            for (Object attachWordObject : jsonArray) {
                JSONObject attachWordJsonObj = (JSONObject) attachWordObject;
                attachWords.add(commGetAttachment(attachWordJsonObj));
            }
        }
        return attachWords;
    }

    /**
     * A null object gives null. The guard sits here because commGetAttachment reads its argument
     * without checking it.
     */
    public static AttachWord getAttachWordFromJsonObject(JSONObject jsonObject) {
        AttachWord attachWord = null;
        if (jsonObject != null) {
            attachWord = commGetAttachment(jsonObject);
        }
        return attachWord;
    }

    /**
     * Expects a non-null object. images stays null when its key is missing or its array is empty;
     * other absent strings become null, and an absent sequence or type becomes 0.
     */
    private static AttachWord commGetAttachment(JSONObject jsonObject) {
        AttachWord attachWord;
        attachWord = new AttachWord();
        attachWord.enwordId = jsonObject.getString("enwordId");
        attachWord.examples = jsonObject.getString("examples");
        JSONArray imageJsonArray = jsonObject.getJSONArray("images");
        if (imageJsonArray != null && !imageJsonArray.isEmpty()) {
            attachWord.images = new ArrayList<>(imageJsonArray.size());
            for (Object imageObject : imageJsonArray) {
                // A non-string element throws ClassCastException on this cast; a JSON null element
                // is added as null.
                attachWord.images.add((String) imageObject);
            }
        }
        attachWord.meaning = jsonObject.getString("meaning");
        attachWord.microcourse = jsonObject.getString("microcourse");
        attachWord.name = jsonObject.getString("name");
        attachWord.phonogram = jsonObject.getString("phonogram");
        attachWord.pron = jsonObject.getString("pron");
        attachWord.sequence = jsonObject.getIntValue("sequence");
        attachWord.type = jsonObject.getIntValue("type");
        return attachWord;
    }

    /**
     * Returns 0 because only strings, a string list and ints are written, and none of these is a
     * file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.enwordId);
        dest.writeString(this.examples);
        dest.writeStringList(this.images);
        dest.writeString(this.meaning);
        dest.writeString(this.microcourse);
        dest.writeString(this.name);
        dest.writeString(this.phonogram);
        dest.writeString(this.pron);
        dest.writeInt(this.sequence);
        dest.writeInt(this.type);
    }

    /**
     * A public no-argument constructor is required because declaring the protected Parcel
     * constructor removes the default one, and commGetAttachment calls this one.
     */
    public AttachWord() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; reading in any other order would assign
     * values to the wrong fields.
     */
    protected AttachWord(Parcel in) {
        this.enwordId = in.readString();
        this.examples = in.readString();
        this.images = in.createStringArrayList();
        this.meaning = in.readString();
        this.microcourse = in.readString();
        this.name = in.readString();
        this.phonogram = in.readString();
        this.pron = in.readString();
        this.sequence = in.readInt();
        this.type = in.readInt();
    }

    /**
     * Lets Android rebuild single AttachWord instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<AttachWord> CREATOR = new Parcelable.Creator<AttachWord>() {
        @Override
        public AttachWord createFromParcel(Parcel source) {
            return new AttachWord(source);
        }

        @Override
        public AttachWord[] newArray(int size) {
            return new AttachWord[size];
        }
    };
}
