/*
 * 服务器替身 (stand-in for the app's server): messages (消息) — received and sent lists with paging,
 * read marks (one message, all messages), a message's detail, the classes and students a user
 * can write to, and sending.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageArea {

    /** type: 收到的消息 */
    static final int TYPE_GET = 1;
    /** type: 发出的消息 */
    static final int TYPE_SEND = 2;
    /** filter_readflag: 0 未读, 1 已读, 2 全部 */
    static final int FILTER_ALL = 2;

    public static void install() {
        StubServer.route("/api2/task/message/getmsgs.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return getMessages(req);
            }
        });
        StubServer.route("/api2/task/message/markallasread.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return markAllAsRead(req);
            }
        });
        StubServer.route("/app/task/updatemsg.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return updateMessage(req);
            }
        });
        StubServer.route("/api2/task/message/getdetail.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return getDetail(req);
            }
        });
        StubServer.route("/api2/task/message/getclassuser.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return getClassUser(req);
            }
        });
        StubServer.route("/api2/task/message/sendmessage.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return sendMessage(req);
            }
        });
    }

    /** uuid, type (1 收到, 2 发出), filter_readflag (0 未读, 1 已读, 2 全部), order (1 新的在前), page, pagesize */
    static JSONObject getMessages(Req req) {
        Account user = req.user();
        int type = req.intParam("type", TYPE_GET);
        int filter = req.intParam("filter_readflag", FILTER_ALL);
        int page = Math.max(1, req.intParam("page", 1));
        int pageSize = Math.max(1, req.intParam("pagesize", 20));
        final boolean newestFirst = req.intParam("order", 1) == 1;
        if (type != TYPE_GET && type != TYPE_SEND) {
            return StubServer.fail(400, "消息类型不正确");
        }
        List<Message> list = new ArrayList<Message>();
        for (Message message : req.state.messages) {
            if (type == TYPE_GET ? message.toUuids.contains(user.uuid) : user.uuid.equals(message.fromUuid)) {
                int readFlag = readFlag(message, user, type);
                if (filter == FILTER_ALL || filter == readFlag) {
                    list.add(message);
                }
            }
        }
        Collections.sort(list, new Comparator<Message>() {
            public int compare(Message a, Message b) {
                int c = a.sendDatetime.compareTo(b.sendDatetime);
                if (c == 0) {
                    c = Integer.compare(a.messageId, b.messageId);
                }
                return newestFirst ? -c : c;
            }
        });
        JSONArray messages = new JSONArray();
        for (int i = (page - 1) * pageSize; i < list.size() && i < page * pageSize; i++) {
            messages.add(toJson(req.state, list.get(i), readFlag(list.get(i), user, type)));
        }
        JSONObject json = StubServer.ok();
        json.put("messages", messages);
        return json;
    }

    /** 收到的消息: 自己读过为 1; 发出的消息: 收信人都读过为 1 */
    private static int readFlag(Message message, Account user, int type) {
        if (type == TYPE_GET) {
            return message.readUuids.contains(user.uuid) ? 1 : 0;
        }
        return message.readUuids.containsAll(message.toUuids) ? 1 : 0;
    }

    private static JSONObject toJson(State state, Message message, int readFlag) {
        Account from = state.userByUuid(message.fromUuid);
        JSONObject json = new JSONObject(true);
        json.put("message_id", message.messageId);
        json.put("title", message.title);
        json.put("content", message.content);
        json.put("from_uuid", message.fromUuid);
        json.put("from_nickname", from != null ? from.userName : "");
        json.put("read_flag", readFlag);
        json.put("send_datetime", message.sendDatetime);
        json.put("receive_datetime", message.sendDatetime);
        return json;
    }

    /** uuid: 把收到的消息都标为已读 */
    static JSONObject markAllAsRead(Req req) {
        Account user = req.user();
        for (Message message : req.state.messages) {
            if (message.toUuids.contains(user.uuid) && !message.readUuids.contains(user.uuid)) {
                message.readUuids.add(user.uuid);
            }
        }
        return StubServer.ok();
    }

    /** msg_id, uuid: 把收到的一条消息标为已读 */
    static JSONObject updateMessage(Req req) {
        Account user = req.user();
        Message message = message(req, req.intParam("msg_id", 0));
        if (!message.toUuids.contains(user.uuid)) {
            return StubServer.fail(403, "这不是你收到的消息");
        }
        if (!message.readUuids.contains(user.uuid)) {
            message.readUuids.add(user.uuid);
        }
        return StubServer.ok();
    }

    /** message_id, uuid: 一条收到或发出的消息 (字段与列表里的相同) */
    static JSONObject getDetail(Req req) {
        Account user = req.user();
        Message message = message(req, req.intParam("message_id", 0));
        boolean received = message.toUuids.contains(user.uuid);
        if (!received && !user.uuid.equals(message.fromUuid)) {
            return StubServer.fail(403, "无权查看这条消息");
        }
        JSONObject json = StubServer.ok();
        json.putAll(toJson(req.state, message, readFlag(message, user, received ? TYPE_GET : TYPE_SEND)));
        return json;
    }

    private static Message message(Req req, int messageId) {
        for (Message message : req.state.messages) {
            if (message.messageId == messageId) {
                return message;
            }
        }
        throw new StubServer.Fail(404, "消息不存在");
    }

    /** uuid: 用户所在(创建或加入)的班级和每个班级里别的学生 */
    static JSONObject getClassUser(Req req) {
        Account user = req.user();
        JSONArray classes = new JSONArray();
        for (SchoolClass schoolClass : req.state.classes) {
            if (schoolClass.status != 1 || !schoolClass.isMember(user.uuid)) {
                continue;
            }
            JSONArray students = new JSONArray();
            for (String uuid : schoolClass.memberUuids) {
                Account student = req.state.userByUuid(uuid);
                if (student != null && !student.uuid.equals(user.uuid)) {
                    JSONObject s = new JSONObject(true);
                    s.put("student_uuid", student.uuid);
                    s.put("nickname", student.userName);
                    s.put("user_name", student.loginName);
                    students.add(s);
                }
            }
            JSONObject c = new JSONObject(true);
            c.put("class_id", schoolClass.classId);
            c.put("class_name", schoolClass.className);
            c.put("students", students);
            classes.add(c);
        }
        JSONObject json = StubServer.ok();
        json.put("classes", classes);
        return json;
    }

    /** uuid, from_uuid, send_to_user (收信人的 uuid, 逗号分隔), title, content */
    static JSONObject sendMessage(Req req) {
        Account user = req.user();
        String title = req.param("title", "").trim();
        String content = req.need("content");
        List<String> to = new ArrayList<String>();
        for (String uuid : req.need("send_to_user").split(",")) {
            uuid = uuid.trim();
            if (uuid.isEmpty() || to.contains(uuid)) {
                continue;
            }
            if (req.state.userByUuid(uuid) == null) {
                return StubServer.fail(400, "收信人不存在");
            }
            to.add(uuid);
        }
        if (to.isEmpty()) {
            return StubServer.fail(400, "请选择收信人");
        }
        Message message = new Message();
        message.messageId = req.state.newId();
        message.fromUuid = user.uuid;
        message.toUuids = to;
        message.title = title;
        message.content = content;
        message.sendDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        req.state.messages.add(message);
        JSONObject json = StubServer.ok();
        json.put("message_id", message.messageId);
        json.put("send_datetime", message.sendDatetime);
        return json;
    }
}
