/*
 * Parses book notes and their attachments from server JSON into Serializable records. One object
 * parser feeds both public list parsers through notesFromJsonArray, and attachments come from
 * BookAttachment's parser. Every field also has a setter, so a note can be built or changed on the
 * device and read through the same getters.
 */
package cn.j0.task.dao.bean.ireader;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书笔记。服务器的键与字段同名（bookNoteId、bookId、bookName、noteContent、noteDate、bookAttachments）。
 * 缺少的键在数字上读作 0，在文字上读作 null，附件读作空列表。
 */
public class BookNote implements Serializable {

    private int bookNoteId;
    private int bookId;
    private String bookName;
    private String noteContent;
    private String noteDate;
    private List<BookAttachment> bookAttachments;

    public int getBookNoteId() {
        return bookNoteId;
    }

    public void setBookNoteId(int bookNoteId) {
        this.bookNoteId = bookNoteId;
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

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(String noteDate) {
        this.noteDate = noteDate;
    }

    public List<BookAttachment> getBookAttachments() {
        return bookAttachments;
    }

    public void setBookAttachments(List<BookAttachment> bookAttachments) {
        this.bookAttachments = bookAttachments;
    }

    /**
     * 一条笔记（新建、编辑笔记后服务器返回的）。对象为 null 时返回 null。
     */
    public static BookNote bookNoteFromJsonObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        BookNote bookNote = new BookNote();
        // A missing bookNoteId reads as 0, the same value a note holds before setBookNoteId is
        // called.
        bookNote.bookNoteId = object.getIntValue("bookNoteId");
        bookNote.bookId = object.getIntValue("bookId");
        bookNote.bookName = object.getString("bookName");
        bookNote.noteContent = object.getString("noteContent");
        bookNote.noteDate = object.getString("noteDate");
        // Only notes built by this parser are sure to hold a non-null attachment list, because
        // setBookAttachments accepts null.
        bookNote.bookAttachments = BookAttachment.bookAttachmentsFromJsonArray(object.getJSONArray("bookAttachments"));
        return bookNote;
    }

    private static List<BookNote> notesFromJsonArray(JSONArray jsonArray) {
        // 总是返回可修改的列表：图书详情页会往里插入新写的笔记
        List<BookNote> list = new ArrayList<>();
        if (jsonArray != null) {
            for (Object o : jsonArray) {
                // A null element becomes a null note in the list, since bookNoteFromJsonObject
                // returns null for null.
                list.add(bookNoteFromJsonObject((JSONObject) o));
            }
        }
        return list;
    }

    /**
     * 一本书的笔记（图书详情）。数组为 null 时返回空列表，从不返回 null。
     */
    public static List<BookNote> bookNotesFromJsonArray(JSONArray jsonArray) {
        return notesFromJsonArray(jsonArray);
    }

    /**
     * 我的笔记（各本书的）。数组为 null 时返回空列表，从不返回 null。
     */
    public static List<BookNote> myBookNotesFromJsonArray(JSONArray jsonArray) {
        // Parses exactly as bookNotesFromJsonArray does, and each call returns its own new list.
        return notesFromJsonArray(jsonArray);
    }
}
