/*
 * 服务器替身 (stand-in for the app's server): a student's answer to a normal task — its attachments
 * (uploaded files, and documents / micro-courses of the student's own, picked on the picker pages
 * http://taskhost.example/app/task/attachdoc/index.html and /attachmc/index.html, whose script
 * getSelectedItem() answers the ticked items as a JSON-array string), and the answer read back
 * (/app/task/getmywork.html).
 *
 * The text and the uploaded files' addresses of an answer are in the student's Tasks.Result
 * (commitContent, attachments; TaskArea.submit stores them); the answer's attachments as the app
 * reads them are kept in State.replyItems: taskId, uuid, uploaded (a file sent with the answer,
 * not one of the student's documents) plus the app's snake_case keys. Each answer replaces the
 * student's earlier one.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ReplyArea {

    /** The keys of an attachment the app reads (Attachment.getAttachmentFormJSONArray) */
    private static final String[] ITEM_KEYS = {"item_id", "item_type", "item_name", "file_id", "file_extend_name",
            "file_size", "meta_duration", "to_youku_status", "youku_file_id", "url", "cover_url"};

    public static void install() {
        StubServer.route("/app/task/getmywork.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return myWork(req);
            }
        });
        StubServer.routeText("/app/task/attachdoc/index.html", "text/html;charset=UTF-8", new StubServer.TextHandler() {
            public String handle(Req req) {
                return pickerPage(req, 1);
            }
        });
        StubServer.routeText("/app/task/attachmc/index.html", "text/html;charset=UTF-8", new StubServer.TextHandler() {
            public String handle(Req req) {
                return pickerPage(req, 2);
            }
        });
    }

    /** class_id, taskid, uuid: the student's own answer — text, attachments, the teacher's feedback and like; a scanned task's scanpaper */
    static JSONObject myWork(Req req) {
        Account user = req.user();
        Tasks.Task task = Tasks.need(req);
        String classId = req.param("class_id", "");
        if (!Tasks.canSee(req.state, task, user) || !classId.isEmpty() && !classId.equals(String.valueOf(task.classId))) {
            return StubServer.fail(403, "你不在这个作业的班级里");
        }
        Tasks.Result r = task.result(user.uuid);
        JSONArray attachments = new JSONArray();
        for (JSONObject item : items(req.state, task, user.uuid)) {
            attachments.add(appKeys(item));
        }
        JSONObject json = StubServer.ok();
        json.put("text", r == null || r.commitContent == null ? "" : r.commitContent);
        json.put("attachments", attachments);
        json.put("feedback", r == null ? null : r.feedbackContent);
        json.put("liked", r == null ? 0 : r.liked);
        if (r != null && (task.attachMode == 1 || task.attachMode == 2)) {
            json.put("scanpaper", TeacherTaskArea.scanpaper(task, r));
        }
        return json;
    }

    /**
     * A normal answer's attachments (TaskArea.submit, after the uploads are stored in
     * result.attachments): docs and micro_courses are ids, comma separated, of the student's own
     * documents / micro-courses or of attachments of his earlier answer to the task (the app sends
     * those back by id when the answer is submitted again).
     */
    static void keepItems(Req req, Tasks.Task task, List<Req.Upload> uploads, Tasks.Result result) {
        Account user = req.user();
        List<JSONObject> earlier = items(req.state, task, user.uuid);
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (int id : ids(req.param("docs", ""))) {
            kept.add(pick(req.state, user, earlier, id, 1));
        }
        for (int id : ids(req.param("micro_courses", ""))) {
            kept.add(pick(req.state, user, earlier, id, 2));
        }
        List<String> earlierFiles = new ArrayList<String>();
        for (JSONObject item : kept) {
            // files of the earlier answer stay with the answer's files
            if (item.getBooleanValue("uploaded")) {
                earlierFiles.add(item.getString("url"));
            }
        }
        result.attachments.addAll(0, earlierFiles);
        for (int i = 0; i < uploads.size(); i++) {
            Req.Upload upload = uploads.get(i);
            String url = result.attachments.get(result.attachments.size() - uploads.size() + i);
            JSONObject item = new JSONObject(true);
            item.put("item_id", req.state.newId());
            item.put("item_type", 1);
            item.put("item_name", upload.fileName);
            item.put("file_extend_name", extension(upload.fileName));
            item.put("file_size", upload.bytes.length);
            item.put("url", url);
            item.put("cover_url", isImage(upload.fileName) ? url : null);
            item.put("uploaded", true);
            kept.add(item);
        }
        for (Iterator<JSONObject> it = req.state.replyItems.iterator(); it.hasNext(); ) {
            JSONObject item = it.next();
            if (item.getIntValue("taskId") == task.taskId && user.uuid.equals(item.getString("uuid"))) {
                it.remove();
            }
        }
        for (JSONObject item : kept) {
            item.put("taskId", task.taskId);
            item.put("uuid", user.uuid);
            req.state.replyItems.add(item);
        }
    }

    /** The attachments of the student's answer to the task, in the order they were sent */
    private static List<JSONObject> items(State state, Tasks.Task task, String uuid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : state.replyItems) {
            if (item.getIntValue("taskId") == task.taskId && uuid.equals(item.getString("uuid"))) {
                list.add(item);
            }
        }
        return list;
    }

    /** mode 1 a document, 2 a micro-course: the user's own or one of his earlier answer */
    static JSONObject pick(State state, Account user, List<JSONObject> earlier, int id, int mode) {
        for (JSONObject item : earlier) {
            if (item.getIntValue("item_id") == id && item.getIntValue("item_type") == (mode == 1 ? 1 : 15)) {
                return (JSONObject) item.clone();
            }
        }
        for (JSONObject doc : own(state, user, mode)) {
            if (doc.getIntValue("item_id") == id) {
                return appKeys(doc);
            }
        }
        throw new StubServer.Fail(404, (mode == 1 ? "文档不存在: " : "微课不存在: ") + id);
    }

    /** The user's documents (mode 1) or micro-courses (mode 2), in all his folders, with the app's keys */
    private static List<JSONObject> own(State state, Account user, int mode) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject doc : state.docItems) {
            if (user.uuid.equals(doc.getString("owner")) && doc.getIntValue("mode") == mode) {
                JSONObject item = appKeys(doc);
                if (mode == 2 && doc.getString("duration") != null) {
                    item.put("meta_duration", String.valueOf(millis(doc.getString("duration"))));
                }
                if (item.getString("cover_url") == null) {
                    // a document's cover: a small picture made for it
                    String cover = StubServer.BASE_URL + "/upload/cover/" + doc.getIntValue("item_id") + ".png";
                    state.placeholderImage(cover);
                    item.put("cover_url", cover);
                }
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The picker page: the user's documents (mode 1) or micro-courses (mode 2) to tick;
     * getSelectedItem() answers the ticked ones as a JSON-array string of
     * {item_id, item_type, item_name, file_extend_name, file_size, url, cover_url[, meta_duration]}.
     */
    static String pickerPage(Req req, int mode) {
        Account user = req.state.userByUuid(req.param("uuid"));
        String what = mode == 1 ? "文档" : "微课";
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>选择").append(what)
                .append("</title></head>\n<body>\n");
        if (user == null) {
            return html.append("<p>用户未登录或不存在</p>\n</body></html>\n").toString();
        }
        List<JSONObject> items = own(req.state, user, mode);
        if (items.isEmpty()) {
            html.append("<p>还没有").append(what).append("</p>\n");
        }
        html.append("<ul>\n");
        for (int i = 0; i < items.size(); i++) {
            html.append("<li><label><input type=\"checkbox\" value=\"").append(i).append("\"> ")
                    .append(escape(items.get(i).getString("item_name"))).append("</label></li>\n");
        }
        html.append("</ul>\n<script>\nvar items = ").append(JSON.toJSONString(items).replace("</", "<\\/"))
                .append(";\nfunction getSelectedItem() {\n")
                .append("    var boxes = document.querySelectorAll('input[type=checkbox]');\n")
                .append("    var selected = [];\n")
                .append("    for (var i = 0; i < boxes.length; i++) {\n")
                .append("        if (boxes[i].checked) selected.push(items[parseInt(boxes[i].value)]);\n")
                .append("    }\n")
                .append("    return JSON.stringify(selected);\n")
                .append("}\n</script>\n</body></html>\n");
        return html.toString();
    }

    private static JSONObject appKeys(JSONObject from) {
        JSONObject to = new JSONObject(true);
        for (String key : ITEM_KEYS) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    throw new StubServer.Fail(400, "参数不是数字: " + id);
                }
            }
        }
        return ids;
    }

    /** "mm:ss" or "hh:mm:ss" in milliseconds */
    private static long millis(String duration) {
        long seconds = 0;
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean isImage(String fileName) {
        String ext = extension(fileName);
        return ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("bmp");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
