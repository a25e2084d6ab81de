/*
 * 服务器替身 (stand-in for the app's server): the e-reader's (电子书) data — books, book lists
 * (书单), home-page banners, reading notes and comments. Seed key "ireader".
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class IReaderData {

    public static class Book {
        public int bookId;
        public String bookName;
        public String author;
        public String bookInfo;
        public String coverUrl;
        public String isbn;
        /** 热门图书 */
        public boolean hot;
        /** 收藏了这本书的用户 */
        public List<String> collectorUuids = new ArrayList<String>();
    }

    public static class Booklist {
        public int booklistId;
        public String listName;
        public String recommendName;
        /** yyyy-MM-dd */
        public String recommendDate;
        public List<Integer> bookIds = new ArrayList<Integer>();
    }

    public static class Attachment {
        public String name;
        public long fileSize;
        /** 0 图片 */
        public int type;
        public String coverUrl;
        public String url;
    }

    public static class BookNote {
        public int bookNoteId;
        public int bookId;
        public String uuid;
        public String noteContent;
        /** yyyy-MM-dd HH:mm */
        public String noteDate;
        public List<Attachment> bookAttachments = new ArrayList<Attachment>();
    }

    public static class Comment {
        public int commentId;
        public int bookId;
        public String uuid;
        public String content;
        public String commentDate;
    }

    /** 首页轮播图的地址 */
    public List<String> banners = new ArrayList<String>();
    public List<Book> books = new ArrayList<Book>();
    public List<Booklist> booklists = new ArrayList<Booklist>();
    public List<BookNote> notes = new ArrayList<BookNote>();
    public List<Comment> comments = new ArrayList<Comment>();

    public Book book(int bookId) {
        for (Book book : books) {
            if (book.bookId == bookId) {
                return book;
            }
        }
        return null;
    }

    public Booklist booklist(int booklistId) {
        for (Booklist booklist : booklists) {
            if (booklist.booklistId == booklistId) {
                return booklist;
            }
        }
        return null;
    }

    public BookNote note(int bookNoteId) {
        for (BookNote note : notes) {
            if (note.bookNoteId == bookNoteId) {
                return note;
            }
        }
        return null;
    }
}
