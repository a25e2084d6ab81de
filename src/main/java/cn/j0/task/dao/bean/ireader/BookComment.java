/*
 * Parses book comments from server JSON, each holding only its text, and the list parser reuses
 * the single-object parser for every element.
 */
package cn.j0.task.dao.bean.ireader;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书评论。服务器的键为 content。
 */
public class BookComment {

    private String content;

    public String getContent() {
        return content;
    }

    /**
     * 一本书的评论。数组为 null 时返回空列表，从不返回 null。
     */
    public static List<BookComment> bookCommentsFromJsonArray(JSONArray jsonArray) {
        List<BookComment> list = new ArrayList<>();
        if (jsonArray != null) {
            for (Object o : jsonArray) {
                // A null element yields a null comment, and that null is still added to the list.
                BookComment comment = newBookCommentFromJsonObject((JSONObject) o);
                list.add(comment);
            }
        }
        return list;
    }

    /**
     * 发表评论后服务器返回的新评论（results 对象本身）。对象为 null 时返回 null。
     */
    public static BookComment newBookCommentFromJsonObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        BookComment comment = new BookComment();
        // A missing content key leaves the text null.
        comment.content = object.getString("content");
        return comment;
    }
}
