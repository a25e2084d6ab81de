/*
 * Parses the attachment list of a book note from server JSON into Serializable records. The local
 * file path is the one field the server does not send and the only one with a setter, filled once
 * the file has been downloaded.
 */
package cn.j0.task.dao.bean.ireader;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书笔记的附件。服务器的键为 name、fileSize、type、coverUrl、url；localFullFileName 是下载到本地后的
 * 完整路径，服务器不发。
 */
public class BookAttachment implements Serializable {

    /**
     * Compared against type, so a missing type key, which also reads as 0, matches this value too.
     */
    public static final int TYPE_IMAGE = 0; // 图片

    private String name;
    private long fileSize;
    private int type;
    private String localFullFileName;
    private String coverUrl;
    private String url;

    public String getName() {
        return name;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getType() {
        return type;
    }

    public String getLocalFullFileName() {
        return localFullFileName;
    }

    public void setLocalFullFileName(String localFullFileName) {
        this.localFullFileName = localFullFileName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 数组为 null 时返回空列表。
     */
    static List<BookAttachment> bookAttachmentsFromJsonArray(JSONArray jsonArray) {
        // Always a new, modifiable list, and each element must be a JSON object.
        List<BookAttachment> list = new ArrayList<>();
        if (jsonArray != null) {
            for (Object o : jsonArray) {
                JSONObject object = (JSONObject) o;
                BookAttachment attachment = new BookAttachment();
                attachment.name = object.getString("name");
                // Read as a long so that sizes above the int range fit; a missing key reads as 0.
                attachment.fileSize = object.getLongValue("fileSize");
                attachment.type = object.getIntValue("type");
                attachment.coverUrl = object.getString("coverUrl");
                attachment.url = object.getString("url");
                list.add(attachment);
            }
        }
        return list;
    }
}
