/*
 * Parses book lists (title, recommender, recommendation date and book count) from server JSON and
 * passes them between Android components as a Parcelable. Both public parsers delegate to one
 * private mapping and get a new, modifiable list back. The Parcel constructor reads the fields in
 * the exact order writeToParcel writes them, and CREATOR rebuilds instances from that Parcel.
 */
package cn.j0.task.dao.bean.ireader;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 书单。服务器的键与字段同名（booklistId、listName、recommendName、recommendDate、bookCount）。
 * 缺少的键在数字上读作 0，在文字上读作 null。
 */
public class Booklist implements Parcelable {

    private int booklistId;
    private String listName;// 书单名
    private String recommendName;// 推荐人
    private String recommendDate;// 推荐日期
    private int bookCount;// 书的数量

    /**
     * There are no setters, so an instance gets its values only from the JSON mapping or from a
     * Parcel.
     */
    public Booklist() {
    }

    public int getBooklistId() {
        return booklistId;
    }

    public String getListName() {
        return listName;
    }

    public String getRecommendName() {
        return recommendName;
    }

    public String getRecommendDate() {
        return recommendDate;
    }

    public int getBookCount() {
        return bookCount;
    }

    private static ArrayList<Booklist> booklistsFromJsonArray(JSONArray jsonArray) {
        ArrayList<Booklist> booklists = new ArrayList<>();
        if (jsonArray != null) {
            for (Object o : jsonArray) {
                // Every element must be a non-null JSON object.
                JSONObject object = (JSONObject) o;
                Booklist booklist = new Booklist();
                booklist.booklistId = object.getIntValue("booklistId");
                booklist.listName = object.getString("listName");
                booklist.recommendName = object.getString("recommendName");
                booklist.recommendDate = object.getString("recommendDate");
                // This is the server's figure, not a count of books held here, and a missing key
                // reads as 0.
                booklist.bookCount = object.getIntValue("bookCount");
                booklists.add(booklist);
            }
        }
        return booklists;
    }

    /**
     * 全部书单、搜索到的书单。数组为 null 时返回空列表，从不返回 null。
     */
    public static ArrayList<Booklist> booklistFromJsonArray(JSONArray jsonArray) {
        return booklistsFromJsonArray(jsonArray);
    }

    /**
     * 首页的书单。数组为 null 时返回空列表。
     */
    public static ArrayList<Booklist> homepageBooklistFromJsonArray(JSONArray jsonArray) {
        return booklistsFromJsonArray(jsonArray);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 读取顺序见 Booklist(Parcel)，两处必须一致
        dest.writeInt(this.booklistId);
        dest.writeString(this.listName);
        dest.writeString(this.recommendName);
        dest.writeString(this.recommendDate);
        dest.writeInt(this.bookCount);
    }

    /**
     * Reads an int, three strings and an int to match writeToParcel. Swapping two string reads
     * would not fail; it would silently move values between fields.
     */
    protected Booklist(Parcel in) {
        this.booklistId = in.readInt();
        this.listName = in.readString();
        this.recommendName = in.readString();
        this.recommendDate = in.readString();
        this.bookCount = in.readInt();
    }

    public static final Parcelable.Creator<Booklist> CREATOR = new Parcelable.Creator<Booklist>() {
        @Override
        public Booklist createFromParcel(Parcel source) {
            return new Booklist(source);
        }

        @Override
        public Booklist[] newArray(int size) {
            // Lets the platform allocate typed arrays when unparceling; the entries start out
            // null.
            return new Booklist[size];
        }
    };
}
