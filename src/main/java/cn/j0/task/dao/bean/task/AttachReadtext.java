/*
 * Holds a reading-text attachment of a task, filled from a fastjson object by a single static
 * factory.
 */
package cn.j0.task.dao.bean.task;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 作业中读文感模块的实体类
 */

public class AttachReadtext implements Serializable {

    /**
     * These are the values expected in readtextType; the factory stores whatever int arrives and
     * never checks it against them.
     */
    public static final int READTEXT_TYPE_LESSON = 1; // 课文
    public static final int READTEXT_TYPE_ARTIFICIAL = 2; // 人工

    /**
     * 文本类型
     */
    public @interface ReadtextType {

    }

    private String content;
    private long readtextId;
    private int readtextType;
    private int sequence;
    private String title;

    public String getContent() {
        return content;
    }

    public long getReadtextId() {
        return readtextId;
    }

    @ReadtextType
    public int getReadtextType() {
        return readtextType;
    }

    public int getSequence() {
        return sequence;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null object gives null. An absent "readtextType" or "sequence" reads as 0, which matches
     * neither type constant.
     */
    public static AttachReadtext getAttachReadtextFromJsonObject(JSONObject jsonObject) {
        AttachReadtext attachReadtext = null;
        if (jsonObject != null) {
            attachReadtext = new AttachReadtext();
            attachReadtext.content = jsonObject.getString("content");
            // readtextId is a long read with getLongValue, so an absent key gives 0.
            attachReadtext.readtextId = jsonObject.getLongValue("readtextId");
            attachReadtext.readtextType = jsonObject.getIntValue("readtextType");
            attachReadtext.sequence = jsonObject.getIntValue("sequence");
            attachReadtext.title = jsonObject.getString("title");
        }
        return attachReadtext;
    }
}
