/*
 * 服务器替身 (stand-in for the app's server): a message (消息) one user sends to one or more others;
 * each recipient has their own read mark.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Message {

    public int messageId;
    public String fromUuid;
    public List<String> toUuids = new ArrayList<String>();
    /** 已读的收信人 */
    public List<String> readUuids = new ArrayList<String>();
    public String title;
    public String content;
    /** yyyy-MM-dd HH:mm:ss; 收到的时间与发送时间相同 */
    public String sendDatetime;
}
