/*
 * 服务器替身 (stand-in for the app's server): the e-reader (电子书) — home page (banners, book
 * lists, hot books), all book lists, a list's books, hot books, search by words or ISBN, collecting
 * books (a toggle) and the collected books, a book's detail with the user's notes and its comments,
 * posting a comment, and the user's reading notes (list, detail, create, edit, delete).
 * Every payload is under "results".
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IReaderArea {

    private static final String P = "/api2/task/ireader/";

    public static void install() {
        StubServer.route(P + "homepagedata.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return homepage(req);
            }
        });
        StubServer.route(P + "booklist.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return booklists(req);
            }
        });
        StubServer.route(P + "booklistdetail.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return booklistDetail(req);
            }
        });
        StubServer.route(P + "hotbooks.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return hotBooks(req);
            }
        });
        StubServer.route(P + "search.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return search(req);
            }
        });
        StubServer.route(P + "searchwithisbn.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return searchWithIsbn(req);
            }
        });
        StubServer.route(P + "newbooktobookcollect.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return newBookToBookCollect(req);
            }
        });
        StubServer.route(P + "collectbook.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return collectBook(req);
            }
        });
        StubServer.route(P + "collectedbooks.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return collectedBooks(req);
            }
        });
        StubServer.route(P + "bookdetail.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return bookDetail(req);
            }
        });
        StubServer.route(P + "sendbookcomment.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return sendComment(req);
            }
        });
        StubServer.route(P + "booknotelist.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return noteList(req);
            }
        });
        StubServer.route(P + "booknotedetail.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return noteDetail(req);
            }
        });
        StubServer.route(P + "newbooknote.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return newNote(req);
            }
        });
        StubServer.route(P + "editbooknote.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return editNote(req);
            }
        });
        StubServer.route(P + "deletebooknote.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return deleteNote(req);
            }
        });
    }

    private static IReaderData data(Req req) {
        return req.state.ireader;
    }

    private static JSONObject ok(JSONObject results) {
        JSONObject json = StubServer.ok();
        json.put("results", results);
        return json;
    }

    // ---------- 图书和书单 ----------

    private static JSONObject bookJson(Req req, IReaderData.Book book, Account user) {
        req.state.placeholderImage(book.coverUrl);
        JSONObject json = new JSONObject(true);
        json.put("bookId", book.bookId);
        json.put("bookName", book.bookName);
        json.put("author", book.author);
        json.put("bookInfo", book.bookInfo);
        json.put("coverUrl", book.coverUrl);
        json.put("hasCollected", book.collectorUuids.contains(user.uuid) ? 1 : 0);
        return json;
    }

    private static JSONArray booksJson(Req req, List<IReaderData.Book> books, Account user) {
        JSONArray array = new JSONArray();
        for (IReaderData.Book book : books) {
            array.add(bookJson(req, book, user));
        }
        return array;
    }

    private static JSONObject booklistJson(IReaderData.Booklist booklist) {
        JSONObject json = new JSONObject(true);
        json.put("booklistId", booklist.booklistId);
        json.put("listName", booklist.listName);
        json.put("recommendName", booklist.recommendName);
        json.put("recommendDate", booklist.recommendDate);
        json.put("bookCount", booklist.bookIds.size());
        return json;
    }

    private static JSONArray booklistsJson(List<IReaderData.Booklist> booklists) {
        JSONArray array = new JSONArray();
        for (IReaderData.Booklist booklist : booklists) {
            array.add(booklistJson(booklist));
        }
        return array;
    }

    private static List<IReaderData.Book> hot(Req req) {
        List<IReaderData.Book> books = new ArrayList<IReaderData.Book>();
        for (IReaderData.Book book : data(req).books) {
            if (book.hot) {
                books.add(book);
            }
        }
        return books;
    }

    private static IReaderData.Book needBook(Req req) {
        IReaderData.Book book = data(req).book(req.intParam("bookid", 0));
        if (book == null) {
            throw new StubServer.Fail(404, "图书不存在");
        }
        return book;
    }

    /** uuid: banner (轮播图), booklists (全部书单), books (热门图书) */
    static JSONObject homepage(Req req) {
        Account user = req.user();
        JSONArray banners = new JSONArray();
        for (String url : data(req).banners) {
            req.state.placeholderImage(url);
            JSONObject banner = new JSONObject(true);
            banner.put("coverUrl", url);
            banners.add(banner);
        }
        JSONObject results = new JSONObject(true);
        results.put("banner", banners);
        results.put("booklists", booklistsJson(data(req).booklists));
        results.put("books", booksJson(req, hot(req), user));
        return ok(results);
    }

    /** uuid: 全部书单 */
    static JSONObject booklists(Req req) {
        req.user();
        JSONObject results = new JSONObject(true);
        results.put("booklists", booklistsJson(data(req).booklists));
        return ok(results);
    }

    /** booklistid, uuid: 书单里的书 */
    static JSONObject booklistDetail(Req req) {
        Account user = req.user();
        IReaderData.Booklist booklist = data(req).booklist(req.intParam("booklistid", 0));
        if (booklist == null) {
            return StubServer.fail(404, "书单不存在");
        }
        List<IReaderData.Book> books = new ArrayList<IReaderData.Book>();
        for (Integer bookId : booklist.bookIds) {
            IReaderData.Book book = data(req).book(bookId);
            if (book != null) {
                books.add(book);
            }
        }
        JSONObject results = new JSONObject(true);
        results.put("books", booksJson(req, books, user));
        return ok(results);
    }

    /** uuid: 热门图书 */
    static JSONObject hotBooks(Req req) {
        Account user = req.user();
        JSONObject results = new JSONObject(true);
        results.put("books", booksJson(req, hot(req), user));
        return ok(results);
    }

    /** searchContent, uuid: 书名或作者含关键字的书, 名字含关键字的书单 */
    static JSONObject search(Req req) {
        Account user = req.user();
        String word = req.need("searchContent").trim().toLowerCase(Locale.ROOT);
        List<IReaderData.Book> books = new ArrayList<IReaderData.Book>();
        for (IReaderData.Book book : data(req).books) {
            if (contains(book.bookName, word) || contains(book.author, word)) {
                books.add(book);
            }
        }
        List<IReaderData.Booklist> booklists = new ArrayList<IReaderData.Booklist>();
        for (IReaderData.Booklist booklist : data(req).booklists) {
            if (contains(booklist.listName, word)) {
                booklists.add(booklist);
            }
        }
        JSONObject results = new JSONObject(true);
        results.put("booklists", booklistsJson(booklists));
        results.put("books", booksJson(req, books, user));
        return ok(results);
    }

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word);
    }

    /** isbn, uuid: 这个 ISBN 的书; 没有时 results 里没有 book */
    static JSONObject searchWithIsbn(Req req) {
        Account user = req.user();
        String isbn = req.need("isbn").replace("-", "").trim();
        JSONObject results = new JSONObject(true);
        for (IReaderData.Book book : data(req).books) {
            if (isbn.equals(book.isbn)) {
                results.put("book", bookJson(req, book, user));
                break;
            }
        }
        return ok(results);
    }

    /** info (一本书的 JSON: isbn、bookName、author、bookInfo、coverUrl), uuid: 收进书库, 返回这本书 */
    static JSONObject newBookToBookCollect(Req req) {
        Account user = req.user();
        JSONObject info;
        try {
            info = JSON.parseObject(req.need("info"));
        } catch (JSONException e) {
            return StubServer.fail(400, "图书信息不正确");
        }
        String isbn = info == null ? null : info.getString("isbn");
        String name = info == null ? null : info.getString("bookName");
        JSONObject results = new JSONObject(true);
        if (isbn == null || name == null || name.trim().isEmpty()) {
            return ok(results);
        }
        IReaderData.Book found = null;
        for (IReaderData.Book book : data(req).books) {
            if (isbn.equals(book.isbn)) {
                found = book;
            }
        }
        if (found == null) {
            found = new IReaderData.Book();
            found.bookId = req.state.newId();
            found.isbn = isbn;
            found.bookName = name;
            found.author = info.getString("author");
            found.bookInfo = info.getString("bookInfo");
            found.coverUrl = info.getString("coverUrl");
            data(req).books.add(found);
        }
        results.put("book", bookJson(req, found, user));
        return ok(results);
    }

    /** bookid, uuid: 没收藏时收藏, 已收藏时取消 */
    static JSONObject collectBook(Req req) {
        Account user = req.user();
        IReaderData.Book book = needBook(req);
        if (!book.collectorUuids.remove(user.uuid)) {
            book.collectorUuids.add(user.uuid);
        }
        JSONObject results = new JSONObject(true);
        results.put("bookId", book.bookId);
        results.put("hasCollected", book.collectorUuids.contains(user.uuid) ? 1 : 0);
        return ok(results);
    }

    /** uuid: 收藏的书 (按收藏的先后) */
    static JSONObject collectedBooks(Req req) {
        Account user = req.user();
        List<IReaderData.Book> books = new ArrayList<IReaderData.Book>();
        for (IReaderData.Book book : data(req).books) {
            if (book.collectorUuids.contains(user.uuid)) {
                books.add(book);
            }
        }
        JSONObject results = new JSONObject(true);
        results.put("books", booksJson(req, books, user));
        return ok(results);
    }

    /** bookid, uuid: book, bookNotes (这个用户对这本书的笔记, 新的在前), comments (新的在前) */
    static JSONObject bookDetail(Req req) {
        Account user = req.user();
        IReaderData.Book book = needBook(req);
        JSONArray notes = new JSONArray();
        for (IReaderData.BookNote note : data(req).notes) {
            if (note.bookId == book.bookId && user.uuid.equals(note.uuid)) {
                notes.add(0, noteJson(req, note));
            }
        }
        JSONArray comments = new JSONArray();
        for (IReaderData.Comment comment : data(req).comments) {
            if (comment.bookId == book.bookId) {
                comments.add(0, commentJson(comment));
            }
        }
        JSONObject results = new JSONObject(true);
        results.put("book", bookJson(req, book, user));
        results.put("bookNotes", notes);
        results.put("comments", comments);
        return ok(results);
    }

    private static JSONObject commentJson(IReaderData.Comment comment) {
        JSONObject json = new JSONObject(true);
        json.put("content", comment.content);
        return json;
    }

    /** bookid, content, uuid: 发表评论; results 就是新评论 */
    static JSONObject sendComment(Req req) {
        Account user = req.user();
        IReaderData.Book book = needBook(req);
        String content = req.param("content", "").trim();
        if (content.isEmpty()) {
            return StubServer.fail(400, "评论内容不能为空");
        }
        IReaderData.Comment comment = new IReaderData.Comment();
        comment.commentId = req.state.newId();
        comment.bookId = book.bookId;
        comment.uuid = user.uuid;
        comment.content = content;
        comment.commentDate = now("yyyy-MM-dd HH:mm:ss");
        data(req).comments.add(comment);
        return ok(commentJson(comment));
    }

    // ---------- 读书笔记 ----------

    private static JSONObject noteJson(Req req, IReaderData.BookNote note) {
        IReaderData.Book book = data(req).book(note.bookId);
        JSONObject json = new JSONObject(true);
        json.put("bookNoteId", note.bookNoteId);
        json.put("bookId", note.bookId);
        json.put("bookName", book != null ? book.bookName : "");
        json.put("noteContent", note.noteContent);
        json.put("noteDate", note.noteDate);
        JSONArray attachments = new JSONArray();
        for (IReaderData.Attachment a : note.bookAttachments) {
            JSONObject attachment = new JSONObject(true);
            attachment.put("name", a.name);
            attachment.put("fileSize", a.fileSize);
            attachment.put("type", a.type);
            attachment.put("coverUrl", a.coverUrl);
            attachment.put("url", a.url);
            attachments.add(attachment);
        }
        json.put("bookAttachments", attachments);
        return json;
    }

    private static IReaderData.BookNote ownNote(Req req, Account user, int noteId) {
        IReaderData.BookNote note = data(req).note(noteId);
        if (note == null) {
            throw new StubServer.Fail(404, "笔记不存在");
        }
        if (!user.uuid.equals(note.uuid)) {
            throw new StubServer.Fail(403, "这不是你的笔记");
        }
        return note;
    }

    /** uuid: bookNotelist, 这个用户的笔记, 新的在前 */
    static JSONObject noteList(Req req) {
        Account user = req.user();
        JSONArray notes = new JSONArray();
        for (IReaderData.BookNote note : data(req).notes) {
            if (user.uuid.equals(note.uuid)) {
                notes.add(0, noteJson(req, note));
            }
        }
        JSONObject results = new JSONObject(true);
        results.put("bookNotelist", notes);
        return ok(results);
    }

    /** noteId, uuid: bookNote */
    static JSONObject noteDetail(Req req) {
        Account user = req.user();
        JSONObject results = new JSONObject(true);
        results.put("bookNote", noteJson(req, ownNote(req, user, req.intParam("noteId", 0))));
        return ok(results);
    }

    /** multipart: bookid, content, uuid, 图片 attachment1、attachment2……; results.bookNote 是新笔记 */
    static JSONObject newNote(Req req) {
        Account user = req.user();
        IReaderData.Book book = needBook(req);
        String content = req.param("content", "").trim();
        if (content.isEmpty()) {
            return StubServer.fail(400, "笔记内容不能为空");
        }
        IReaderData.BookNote note = new IReaderData.BookNote();
        note.bookNoteId = req.state.newId();
        note.bookId = book.bookId;
        note.uuid = user.uuid;
        note.noteContent = content;
        note.noteDate = now("yyyy-MM-dd HH:mm");
        addAttachments(req, note);
        data(req).notes.add(note);
        JSONObject results = new JSONObject(true);
        results.put("bookNote", noteJson(req, note));
        return ok(results);
    }

    /** multipart: noteids (逗号分隔), bookid, content, uuid, 新加的图片; results.bookNote 是改后的(第一条)笔记 */
    static JSONObject editNote(Req req) {
        Account user = req.user();
        String content = req.param("content", "").trim();
        if (content.isEmpty()) {
            return StubServer.fail(400, "笔记内容不能为空");
        }
        List<IReaderData.BookNote> notes = new ArrayList<IReaderData.BookNote>();
        for (String id : req.need("noteids").split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    notes.add(ownNote(req, user, Integer.parseInt(id.trim())));
                } catch (NumberFormatException e) {
                    return StubServer.fail(400, "笔记 id 不正确");
                }
            }
        }
        if (notes.isEmpty()) {
            return StubServer.fail(400, "缺少参数: noteids");
        }
        for (IReaderData.BookNote note : notes) {
            note.noteContent = content;
            note.noteDate = now("yyyy-MM-dd HH:mm");
            addAttachments(req, note);
        }
        JSONObject results = new JSONObject(true);
        results.put("bookNote", noteJson(req, notes.get(0)));
        return ok(results);
    }

    private static void addAttachments(Req req, IReaderData.BookNote note) {
        for (Map.Entry<String, Req.Upload> entry : req.files().entrySet()) {
            if (!entry.getKey().startsWith("attachment")) {
                continue;
            }
            IReaderData.Attachment attachment = new IReaderData.Attachment();
            attachment.name = entry.getValue().fileName;
            attachment.fileSize = entry.getValue().bytes.length;
            attachment.type = 0;
            attachment.url = req.state.store("booknote", entry.getValue());
            attachment.coverUrl = attachment.url;
            note.bookAttachments.add(attachment);
        }
    }

    /** noteid, uuid: 删除自己的一条笔记 */
    static JSONObject deleteNote(Req req) {
        Account user = req.user();
        IReaderData.BookNote note = ownNote(req, user, req.intParam("noteid", 0));
        data(req).notes.remove(note);
        return StubServer.ok();
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }
}
