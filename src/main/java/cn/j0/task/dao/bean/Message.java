/*
 * Holds one message and parses a response's "messages" array into a list of them. The int
 * constants name values for message direction and read state. The parser copies read_flag as it
 * arrives and checks it against none of them.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Message implements Serializable {

    /**
     * MESSAGE_TYPE_GET and MESSAGE_TYPE_SEND are stored in no field of this class; they are values
     * for callers to use.
     */
    public static final int MESSAGE_TYPE_GET = 1;
    public static final int MESSAGE_TYPE_SEND = 2;

    /**
     * The class itself never compares readFlag with these constants, so any int read from
     * read_flag is kept as is.
     */
    public static final int READ_FLAG_NO = 0;
    public static final int READ_FLAG_YES = 1;
    public static final int READ_FLAG_ALL = 2;

    private int messageId;

    private String title;

    private String content;

    /**
     * Becomes 0, equal to READ_FLAG_NO, when read_flag is absent, because the parser reads it with
     * getIntValue. A flag of 0 and a missing flag therefore look the same.
     */
    private int readFlag;

    private String fromUuid;

    private String fromNickname;

    private String sendDatetime;

    private String receiveDatetime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getFromUuid() {
        return fromUuid;
    }

    public void setFromUuid(String fromUuid) {
        this.fromUuid = fromUuid;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public String getReceiveDatetime() {
        return receiveDatetime;
    }

    public void setReceiveDatetime(String receiveDatetime) {
        this.receiveDatetime = receiveDatetime;
    }

    public String getSendDatetime() {
        return sendDatetime;
    }

    public void setSendDatetime(String sendDatetime) {
        this.sendDatetime = sendDatetime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null, not an empty list, when "messages" is missing or empty. Otherwise it builds
     * one Message per element in JSON order, casting each element to JSONObject. Absent string
     * keys leave their fields null, and an absent message_id becomes 0.
     */
    public static List<Message> messageFormJSONObject(JSONObject jobj) {
        JSONArray jsonArray = jobj.getJSONArray("messages");
        List<Message> list;
        if (jsonArray == null) {
            list = null;
        } else if (jsonArray.size() == 0) {
            list = null;
        } else {
            Message message;
            JSONObject m;
            list = new ArrayList<Message>();
            for (Object object : jsonArray) {
                m = (JSONObject) object;
                message = new Message();
                message.setContent(m.getString("content"));
                message.setFromNickname(m.getString("from_nickname"));
                message.setFromUuid(m.getString("from_uuid"));
                message.setMessageId(m.getIntValue("message_id"));
                message.setReadFlag(m.getIntValue("read_flag"));
                message.setReceiveDatetime(m.getString("receive_datetime"));
                message.setSendDatetime(m.getString("send_datetime"));
                message.setTitle(m.getString("title"));
                list.add(message);
            }
        }
        return list;
    }

}
