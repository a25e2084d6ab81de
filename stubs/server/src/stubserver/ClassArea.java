/*
 * 服务器替身 (stand-in for the app's server): class endpoints — my classes (open or closed),
 * create, join by code, close/recover, class info with members, quit/dismiss, remove a member,
 * import the students of another class, the class's documents and micro-courses (folders and
 * files) with rename and delete (DocArea hands on the ids that are none of the user's own
 * documents), and the tasks assigned on a day (the schedule's row of tasks). The class data lives
 * in SchoolClass (seed key "classes").
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ClassArea {

    public static void install() {
        StubServer.route("/app/class/getclasses.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return getClasses(req);
            }
        });
        StubServer.route("/app/task/createclass.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return createClass(req);
            }
        });
        StubServer.route("/app/class/joinclass.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return joinClass(req);
            }
        });
        StubServer.route("/app/task/updateclassstatus.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return updateClassStatus(req);
            }
        });
        StubServer.route("/app/task/getclassinfo.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return getClassInfo(req);
            }
        });
        StubServer.route("/api2/task/class/quitclass.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return quitClass(req);
            }
        });
        StubServer.route("/app/task/quitclass.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return removeMember(req);
            }
        });
        StubServer.route("/api2/task/class/import.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return importStudents(req);
            }
        });
        StubServer.route("/app/task/groupattachments.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return groupAttachments(req);
            }
        });
        StubServer.route("/api2/task/schedule/gettasksbydate.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return tasksByDate(req);
            }
        });
        StubServer.route("/api2/task/renameitem.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return renameItem(req);
            }
        });
        StubServer.route("/api2/task/deleteitem.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return deleteItem(req);
            }
        });
    }

    /** 种子里班级的封面、文件的封面图和文件本身 (PDF、MP4; 载入种子后调用) */
    static void seedFiles(State state) {
        for (SchoolClass c : state.classes) {
            state.placeholderImage(c.classCover);
            for (SchoolClass.Item item : c.items) {
                state.placeholderImage(item.coverUrl);
                if (item.url == null || !item.url.startsWith(StubServer.BASE_URL + "/")
                        || state.file(item.url.substring(StubServer.BASE_URL.length())) != null) {
                    continue;
                }
                if (item.url.endsWith(".pdf")) {
                    state.putFile(item.url, "application/pdf", pdf(item.itemName));
                } else if (item.url.endsWith(".mp4")) {
                    state.putFile(item.url, "video/mp4", XClassArea.mp4());
                }
            }
        }
    }

    /** 一页的小 PDF, 写着 title (只用 ASCII 字符) */
    static byte[] pdf(String title) {
        String text = title.replaceAll("[^A-Za-z0-9 ._-]", "").trim();
        if (text.isEmpty()) {
            text = "Document";
        }
        String stream = "BT /F1 18 Tf 40 760 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** class_id 参数(或给出的参数名)对应的班级; 没有时应答 404 */
    static SchoolClass classById(Req req, String param) {
        String id = req.need(param).trim();
        for (SchoolClass c : req.state.classes) {
            if (String.valueOf(c.classId).equals(id)) {
                return c;
            }
        }
        throw new StubServer.Fail(404, "班级不存在");
    }

    static SchoolClass classByCode(State state, String code) {
        for (SchoolClass c : state.classes) {
            if (c.classCode.equals(code.trim())) {
                return c;
            }
        }
        return null;
    }

    static void needCreator(SchoolClass c, Account user) {
        if (!c.creatorUuid.equals(user.uuid)) {
            throw new StubServer.Fail(403, "只有班级的创建者才能这样做");
        }
    }

    /** 列表和创建、加入应答里的一个班级 */
    static JSONObject classJson(SchoolClass c) {
        JSONObject json = new JSONObject(true);
        json.put("classId", String.valueOf(c.classId));
        json.put("className", c.className);
        json.put("classCode", c.classCode);
        json.put("classCover", c.classCover);
        json.put("createDate", c.createDate);
        json.put("numStu", c.memberUuids.size());
        json.put("numTch", 1);
        json.put("status", c.status);
        return json;
    }

    /** uuid, 可选 status (默认 1 使用中; 0 已关闭的): 用户创建或加入的班级 */
    static JSONObject getClasses(Req req) {
        Account user = req.user();
        int status = req.intParam("status", 1);
        JSONArray data = new JSONArray();
        for (SchoolClass c : req.state.classes) {
            if (c.status == status && c.isMember(user.uuid)) {
                data.add(classJson(c));
            }
        }
        JSONObject json = StubServer.ok();
        json.put("data", data);
        return json;
    }

    /** class_name, desp, grade_id, subject_id, uuid (老师) */
    static JSONObject createClass(Req req) {
        Account user = req.user();
        if (user.usertype != 1) {
            return StubServer.fail(403, "只有老师可以创建班级");
        }
        String name = req.param("class_name", "").trim();
        if (name.isEmpty()) {
            return StubServer.fail(400, "班级名称不能为空");
        }
        SchoolClass c = new SchoolClass();
        c.classId = req.state.newId();
        c.classCode = String.valueOf(600000 + c.classId);
        c.className = name;
        c.gradeId = req.param("grade_id", "");
        c.subjectId = req.param("subject_id", "");
        c.creatorUuid = user.uuid;
        c.classCover = StubServer.BASE_URL + "/upload/class/" + c.classId + ".png";
        c.createDate = now();
        req.state.placeholderImage(c.classCover);
        req.state.classes.add(c);
        JSONObject json = StubServer.ok();
        json.put("message", "创建班级成功");
        json.put("data", classJson(c));
        return json;
    }

    /** class_id (班级号), uuid: 加入班级 */
    static JSONObject joinClass(Req req) {
        Account user = req.user();
        String code = req.need("class_id");
        SchoolClass c = classByCode(req.state, code);
        if (c == null || c.status != 1) {
            return StubServer.fail(404, "班级号不存在，请检查后重新输入");
        }
        if (c.isMember(user.uuid)) {
            return StubServer.fail(409, "你已经在这个班级中了");
        }
        c.memberUuids.add(user.uuid);
        c.joinDates.put(user.uuid, now());
        JSONObject json = StubServer.ok();
        json.put("message", "加入班级成功");
        json.put("data", classJson(c));
        return json;
    }

    /** class_id, status (0 关闭, 1 恢复), uuid (创建者) */
    static JSONObject updateClassStatus(Req req) {
        Account user = req.user();
        SchoolClass c = classById(req, "class_id");
        needCreator(c, user);
        int status = req.intParam("status", -1);
        if (status != 0 && status != 1) {
            return StubServer.fail(400, "班级状态不正确");
        }
        c.status = status;
        return StubServer.ok();
    }

    /** class_id, uuid (班级的成员): 班级信息和成员 info.members[] */
    static JSONObject getClassInfo(Req req) {
        Account user = req.user();
        SchoolClass c = classById(req, "class_id");
        if (!c.isMember(user.uuid)) {
            return StubServer.fail(403, "你不是这个班级的成员");
        }
        JSONObject info = classJson(c);
        JSONArray members = new JSONArray();
        members.add(memberJson(req.state, c, c.creatorUuid));
        for (String uuid : c.memberUuids) {
            members.add(memberJson(req.state, c, uuid));
        }
        info.put("members", members);
        JSONObject json = StubServer.ok();
        json.put("info", info);
        return json;
    }

    static JSONObject memberJson(State state, SchoolClass c, String uuid) {
        Account member = state.userByUuid(uuid);
        boolean creator = c.creatorUuid.equals(uuid);
        JSONObject json = new JSONObject(true);
        json.put("uuid", uuid);
        json.put("nick_name", member != null ? member.userName : "");
        json.put("header_url", member != null ? member.userAvatar : Account.DEFAULT_AVATAR);
        json.put("join_date", c.joinDate(uuid));
        json.put("is_admin", creator ? 1 : 0);
        json.put("is_creator", creator ? 1 : 0);
        return json;
    }

    /** class_id, uuid: 成员退出班级; 创建者退出即解散(删除)班级和它的作业 */
    static JSONObject quitClass(Req req) {
        Account user = req.user();
        SchoolClass c = classById(req, "class_id");
        if (c.creatorUuid.equals(user.uuid)) {
            // 解散: 班级连同它的作业一起删除
            req.state.classes.remove(c);
            for (Iterator<Tasks.Task> it = req.state.tasks.iterator(); it.hasNext(); ) {
                if (it.next().classId == c.classId) {
                    it.remove();
                }
            }
            JSONObject json = StubServer.ok();
            json.put("message", "班级已解散");
            return json;
        }
        if (!c.memberUuids.remove(user.uuid)) {
            return StubServer.fail(403, "你不是这个班级的成员");
        }
        c.joinDates.remove(user.uuid);
        JSONObject json = StubServer.ok();
        json.put("message", "已退出班级");
        return json;
    }

    /** class_id, student_id (被移出的成员的 uuid), uuid (创建者): 把成员移出班级 */
    static JSONObject removeMember(Req req) {
        Account user = req.user();
        SchoolClass c = classById(req, "class_id");
        needCreator(c, user);
        String studentId = req.need("student_id");
        if (c.creatorUuid.equals(studentId)) {
            return StubServer.fail(403, "不能移出班级的创建者");
        }
        if (!c.memberUuids.remove(studentId)) {
            return StubServer.fail(404, "该成员不在这个班级中");
        }
        c.joinDates.remove(studentId);
        return StubServer.ok();
    }

    /** fromClassCode, toClassId, uuid (目标班级的创建者): 把另一个班级的学生导入本班 */
    static JSONObject importStudents(Req req) {
        Account user = req.user();
        SchoolClass to = classById(req, "toClassId");
        needCreator(to, user);
        SchoolClass from = classByCode(req.state, req.need("fromClassCode"));
        if (from == null) {
            return StubServer.fail(404, "班级号不存在，请检查后重新输入");
        }
        if (from == to) {
            return StubServer.fail(400, "不能从本班导入");
        }
        if (!from.isMember(user.uuid)) {
            return StubServer.fail(403, "只能导入你所在班级的学生");
        }
        int count = 0;
        for (String uuid : from.memberUuids) {
            if (!to.isMember(uuid)) {
                to.memberUuids.add(uuid);
                to.joinDates.put(uuid, now());
                count++;
            }
        }
        JSONObject json = StubServer.ok();
        json.put("message", "已导入" + count + "名学生");
        json.put("count", count);
        return json;
    }

    /** class_id, dir_id (0 为根), item_type (1 文档, 15 微课), uuid: 文件夹 dirs[] 和文件 items[] */
    static JSONObject groupAttachments(Req req) {
        Account user = req.user();
        SchoolClass c = classById(req, "class_id");
        if (!c.isMember(user.uuid)) {
            return StubServer.fail(403, "你不是这个班级的成员");
        }
        int dirId = req.intParam("dir_id", 0);
        int itemType = req.intParam("item_type", 1);
        JSONArray dirs = new JSONArray();
        for (SchoolClass.Dir dir : c.dirs) {
            if (dir.parentId == dirId && dir.itemType == itemType) {
                JSONObject json = new JSONObject(true);
                json.put("class_category_id", dir.id);
                json.put("class_category_name", dir.name);
                dirs.add(json);
            }
        }
        JSONArray items = new JSONArray();
        for (SchoolClass.Item item : c.items) {
            if (item.dirId == dirId && item.itemType == itemType) {
                items.add(itemJson(item));
            }
        }
        JSONObject json = StubServer.ok();
        json.put("dirs", dirs);
        json.put("items", items);
        return json;
    }

    static JSONObject itemJson(SchoolClass.Item item) {
        JSONObject json = new JSONObject(true);
        json.put("item_id", item.itemId);
        json.put("item_type", item.itemType);
        json.put("item_name", item.itemName);
        json.put("file_id", item.fileId);
        json.put("file_extend_name", item.fileExtendName);
        json.put("file_size", item.fileSize);
        json.put("meta_duration", item.metaDuration);
        json.put("url", item.url != null ? item.url : "");
        json.put("cover_url", item.coverUrl);
        return json;
    }

    /**
     * date (yyyy-MM-dd), uuid: 这一天布置的作业 (老师: 他布置的; 学生: 他所在班级的), 新的在前,
     * 放在 data 下 (与任务列表的一项相同)
     */
    static JSONObject tasksByDate(Req req) {
        Account user = req.user();
        String date = req.need("date").trim();
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return StubServer.fail(400, "日期格式不正确: " + date);
        }
        List<Tasks.Task> tasks = new ArrayList<Tasks.Task>();
        for (Tasks.Task task : Tasks.visibleTo(req.state, user)) {
            if (task.assignDatetime != null && task.assignDatetime.startsWith(date)) {
                tasks.add(task);
            }
        }
        Collections.sort(tasks, new Comparator<Tasks.Task>() {
            public int compare(Tasks.Task a, Tasks.Task b) {
                int byTime = b.assignDatetime.compareTo(a.assignDatetime);
                return byTime != 0 ? byTime : b.taskId - a.taskId;
            }
        });
        JSONArray data = new JSONArray();
        for (Tasks.Task task : tasks) {
            data.add(Tasks.taskJson(req.state, task, user));
        }
        JSONObject json = StubServer.ok();
        json.put("data", data);
        return json;
    }

    /** itemid, itemtype, name, renametype (0 文件夹, 1 文件), uuid (班级的创建者) */
    static JSONObject renameItem(Req req) {
        Account user = req.user();
        int itemId = req.intParam("itemid", 0);
        String name = req.param("name", "").trim();
        if (name.isEmpty()) {
            return StubServer.fail(400, "名称不能为空");
        }
        boolean folder = req.intParam("renametype", 1) == 0;
        for (SchoolClass c : req.state.classes) {
            if (folder) {
                for (SchoolClass.Dir dir : c.dirs) {
                    if (dir.id == itemId) {
                        needCreator(c, user);
                        dir.name = name;
                        return StubServer.ok();
                    }
                }
            } else {
                for (SchoolClass.Item item : c.items) {
                    if (item.itemId == itemId) {
                        needCreator(c, user);
                        item.itemName = name;
                        return StubServer.ok();
                    }
                }
            }
        }
        return StubServer.fail(404, folder ? "文件夹不存在" : "文件不存在");
    }

    /** deltype (0 文件夹, 1 文件), itemid, uuid (班级的创建者); 删除文件夹时连同其中的一切 */
    static JSONObject deleteItem(Req req) {
        Account user = req.user();
        int itemId = req.intParam("itemid", 0);
        boolean folder = req.intParam("deltype", 1) == 0;
        for (SchoolClass c : req.state.classes) {
            if (folder) {
                for (SchoolClass.Dir dir : c.dirs) {
                    if (dir.id == itemId) {
                        needCreator(c, user);
                        deleteDir(c, dir.id);
                        return StubServer.ok();
                    }
                }
            } else {
                for (SchoolClass.Item item : c.items) {
                    if (item.itemId == itemId) {
                        needCreator(c, user);
                        c.items.remove(item);
                        return StubServer.ok();
                    }
                }
            }
        }
        return StubServer.fail(404, folder ? "文件夹不存在" : "文件不存在");
    }

    private static void deleteDir(SchoolClass c, int dirId) {
        for (Iterator<SchoolClass.Item> it = c.items.iterator(); it.hasNext(); ) {
            if (it.next().dirId == dirId) {
                it.remove();
            }
        }
        for (Iterator<SchoolClass.Dir> it = c.dirs.iterator(); it.hasNext(); ) {
            SchoolClass.Dir dir = it.next();
            if (dir.id == dirId) {
                it.remove();
            }
        }
        for (SchoolClass.Dir dir : new ArrayList<SchoolClass.Dir>(c.dirs)) {
            if (dir.parentId == dirId) {
                deleteDir(c, dir.id);
            }
        }
    }
}
