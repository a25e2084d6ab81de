/*
 * Parses book JSON from several screens into Book objects through one shared field mapping, and
 * passes books between Android components as a Parcelable. Each public list parser goes through
 * booksFromJsonArray, which never returns null, and collectedBooksFromJsonArray also turns the
 * collected flag on afterwards. writeToParcel and the Parcel constructor mirror each other field
 * by field, and CREATOR is what the platform calls to rebuild a Book.
 */
package cn.j0.task.dao.bean.ireader;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 图书。服务器的键与字段同名（bookId、bookName、author、bookInfo、coverUrl、hasCollected）。
 * 缺少的键在数字上读作 0，在文字上读作 null。hasCollected 为 0 表示未收藏，其他值表示已收藏。
 */
public class Book implements Parcelable {

    private int bookId;
    private String bookName;
    private String author;
    private String bookInfo;// 简介
    private String coverUrl;// 封面地址
    private int hasCollected;// 是否已收藏（0 否，1 是）

    public Book() {
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookInfo() {
        return bookInfo;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getHasCollected() {
        return hasCollected;
    }

    public void setHasCollected(int hasCollected) {
        this.hasCollected = hasCollected;
    }

    /**
     * Every parser shares this mapping. The object must be non-null, which is why
     * bookDetailFromJsonObject checks for null first, and array elements must be JSON objects.
     */
    private static Book bookFromJsonObject(JSONObject object) {
        Book book = new Book();
        book.bookId = object.getIntValue("bookId");
        book.bookName = object.getString("bookName");
        book.author = object.getString("author");
        book.bookInfo = object.getString("bookInfo");
        book.coverUrl = object.getString("coverUrl");
        book.hasCollected = object.getIntValue("hasCollected");
        return book;
    }

    private static ArrayList<Book> booksFromJsonArray(JSONArray jsonArray) {
        // Always a new, modifiable list: with a null array the loop is skipped and the empty list
        // comes back.
        ArrayList<Book> books = new ArrayList<>();
        if (jsonArray != null) {
            for (Object o : jsonArray) {
                books.add(bookFromJsonObject((JSONObject) o));
            }
        }
        return books;
    }

    /**
     * 图书详情。对象为 null（服务器没有这本书）时返回 null。
     */
    public static Book bookDetailFromJsonObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        return bookFromJsonObject(object);
    }

    /**
     * 书单里的书、热门图书、搜索结果。数组为 null 时返回空列表，从不返回 null。
     */
    public static ArrayList<Book> booklistDetailFromJsonArray(JSONArray jsonArray) {
        return booksFromJsonArray(jsonArray);
    }

    /**
     * 书架上的书：都是已收藏的，所以 hasCollected 一律为 1。数组为 null 时返回空列表。
     */
    public static ArrayList<Book> collectedBooksFromJsonArray(JSONArray jsonArray) {
        ArrayList<Book> books = booksFromJsonArray(jsonArray);
        // This runs after parsing, so a 0 read from a missing hasCollected key is replaced as
        // well.
        for (Book book : books) {
            book.hasCollected = 1;
        }
        return books;
    }

    /**
     * 首页的热门图书。数组为 null 时返回空列表。
     */
    public static ArrayList<Book> homepageBooksFromJsonArray(JSONArray jsonArray) {
        return booksFromJsonArray(jsonArray);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 读取顺序见 Book(Parcel)，两处必须一致
        dest.writeInt(this.bookId);
        dest.writeString(this.bookName);
        dest.writeString(this.author);
        dest.writeString(this.bookInfo);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.hasCollected);
    }

    /**
     * Must read the same types in the same order as writeToParcel (an int, four strings, then an
     * int); any mismatch shifts every later field.
     */
    protected Book(Parcel in) {
        this.bookId = in.readInt();
        this.bookName = in.readString();
        this.author = in.readString();
        this.bookInfo = in.readString();
        this.coverUrl = in.readString();
        this.hasCollected = in.readInt();
    }

    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        @Override
        public Book[] newArray(int size) {
            // The platform fills this array when unparceling several books; its entries start out
            // null.
            return new Book[size];
        }
    };
}
