/*
 * Holds one comment record and builds such records from fastjson responses. The two static
 * factories read the same snake_case keys into the bean: one walks a "comments" array into a list,
 * the other reads a single "comment" object. Both mark every parsed record as sent successfully.
 * Neither fills the two local file name fields, so they stay null until a caller sets them.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CommentInfo implements Serializable {

    private String content;

    private String imgContentCover;

    private String imgContent;

    private String uuid; // 用户ID

    private String nickName; // 用户昵称

    /**
     * The four head fields are filled from the JSON keys header25, header50, header75 and
     * header100, not from keys named head.
     */
    private String head25;

    private String head50;

    private String head75;

    private String head100;

    private String commentsDatetime;

    private String taskCommemtsId;

    /**
     * Filled from the JSON key user_id, separately from uuid, which comes from the uuid key;
     * neither is derived from the other here.
     */
    private String user_id;

    /**
     * 定义图片本地存储路径
     */
    private String localCommentFullFileName;
    /**
     * Like localCommentFullFileName, this is not set by either factory, so it is null on every
     * freshly parsed record.
     */
    private String localCommentCoverFullFileName;

    /**
     * Defaults to false for a bean built with new; both factories set it to true, so a false value
     * appears only on records built or changed outside them.
     */
    private boolean isSengSuccess;

    public String getTaskCommemtsId() {
        return taskCommemtsId;
    }

    public void setTaskCommemtsId(String taskCommemtsId) {
        this.taskCommemtsId = taskCommemtsId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgContentCover() {
        return imgContentCover;
    }

    public void setImgContentCover(String imgContentCover) {
        this.imgContentCover = imgContentCover;
    }

    public String getImgContent() {
        return imgContent;
    }

    public void setImgContent(String imgContent) {
        this.imgContent = imgContent;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCommentsDatetime() {
        return commentsDatetime;
    }

    public void setCommentsDatetime(String commentsDatetime) {
        this.commentsDatetime = commentsDatetime;
    }

    public String getHead25() {
        return head25;
    }

    public void setHead25(String head25) {
        this.head25 = head25;
    }

    public String getHead50() {
        return head50;
    }

    public void setHead50(String head50) {
        this.head50 = head50;
    }

    public String getHead75() {
        return head75;
    }

    public void setHead75(String head75) {
        this.head75 = head75;
    }

    public String getHead100() {
        return head100;
    }

    public void setHead100(String head100) {
        this.head100 = head100;
    }

    public boolean isSengSuccess() {
        return isSengSuccess;
    }

    public void setSengSuccess(boolean isSengSuccess) {
        this.isSengSuccess = isSengSuccess;
    }

    public String getLocalCommentCoverFullFileName() {
        return localCommentCoverFullFileName;
    }

    public void setLocalCommentCoverFullFileName(
            String localCommentCoverFullFileName) {
        this.localCommentCoverFullFileName = localCommentCoverFullFileName;
    }

    public String getLocalCommentFullFileName() {
        return localCommentFullFileName;
    }

    public void setLocalCommentFullFileName(String localCommentFullFileName) {
        this.localCommentFullFileName = localCommentFullFileName;
    }

    /**
     * Reads the "comments" array from jobj and turns each element into a record, using the same
     * key mapping as commentFormJSONObject. A missing key yields an empty list, never null, so
     * callers can iterate directly; jobj itself must be non-null. Each element is cast to
     * JSONObject, so a non-object element throws ClassCastException. An absent key inside an
     * element leaves the matching field null, because getString returns null for it.
     */
    public static ArrayList<CommentInfo> commentListFormJSONObject(
            JSONObject jobj) {
        JSONArray list = jobj.getJSONArray("comments");
        ArrayList<CommentInfo> commList = new ArrayList<CommentInfo>();
        // getJSONArray returns null when the key is absent, and that is the case this guard
        // handles; an empty array simply skips the loop.
        if (list != null) {
            Iterator iter = list.iterator();
            JSONObject g;
            CommentInfo info;
            while (iter.hasNext()) {
                g = (JSONObject) iter.next();
                info = new CommentInfo();
                info.setTaskCommemtsId(g.getString("task_comments_id"));
                info.setContent(g.getString("content"));
                info.setImgContentCover(g.getString("img_content_cover"));
                info.setImgContent(g.getString("img_content"));
                info.setUser_id(g.getString("user_id"));
                info.setUuid(g.getString("uuid"));
                info.setNickName(g.getString("nickname"));
                info.setCommentsDatetime(g.getString("comments_datetime"));
                info.setHead25(g.getString("header25"));
                info.setHead50(g.getString("header50"));
                info.setHead75(g.getString("header75"));
                info.setHead100(g.getString("header100"));
                info.setSengSuccess(true);
                commList.add(info);
            }
        }
        return commList;
    }

    /**
     * Builds a single record from the object under the "comment" key, with the same key-to-field
     * mapping as the list factory. Unlike that factory it has no null guard: the "comment" object
     * must be present, or the first getString call is made on null and throws
     * NullPointerException.
     */
    public static CommentInfo commentFormJSONObject(JSONObject jobj) {
        JSONObject comObject = jobj.getJSONObject("comment");
        CommentInfo info = new CommentInfo();
        info.setTaskCommemtsId(comObject.getString("task_comments_id"));
        info.setContent(comObject.getString("content"));
        info.setImgContentCover(comObject.getString("img_content_cover"));
        info.setImgContent(comObject.getString("img_content"));
        info.setUser_id(comObject.getString("user_id"));
        info.setUuid(comObject.getString("uuid"));
        info.setNickName(comObject.getString("nickname"));
        info.setCommentsDatetime(comObject.getString("comments_datetime"));
        info.setHead25(comObject.getString("header25"));
        info.setHead50(comObject.getString("header50"));
        info.setHead75(comObject.getString("header75"));
        info.setHead100(comObject.getString("header100"));
        info.setSengSuccess(true);
        return info;
    }

}
