/*
 * 服务器替身 (stand-in for the app's server): classroom records (课堂记录) — the records of a
 * class page by page, the records of a day, one record's timeline, collecting a micro-course or
 * question, deleting timeline entries, sharing a record, and the video-status report.
 *
 * The records live in State.xclasses (seed key "xclasses"): each one carries the snake_case keys
 * the app reads plus class_id and its timeline ("timelines", entries as the detail screen reads
 * each type). Covers and images are small PNGs, videos tiny MP4 files, made when the seed loads.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XClassArea {

    /** 第一次分享一条课堂记录得到的积分 */
    static final int SHARE_POINTS = 2;

    /** 分享过的 "uuid:课堂记录id", 同一用户再分享同一记录不再得分 */
    private static final Set<String> shared = new HashSet<String>();

    public static void install() {
        StubServer.route("/api2/task/group/getxclasses.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return xclasses(req);
            }
        });
        StubServer.route("/api2/task/schedule/getxclassesbydate.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return xclassesByDate(req);
            }
        });
        StubServer.route("/api2/task/group/getxclassdetail.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return detail(req);
            }
        });
        StubServer.route("/api2/task/xclass/fav.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return fav(req);
            }
        });
        StubServer.route("/api2/task/xclass/delete.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return delete(req);
            }
        });
        StubServer.route("/api2/task/sharing/sns.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return shareUrl(req);
            }
        });
        StubServer.route("/api2/task/xclass/shared.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return shared(req);
            }
        });
        StubServer.route("/api2/task/youkustatus.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return youkuStatus(req);
            }
        });
    }

    /** 种子里课堂记录的封面和图片 (PNG), 录下的微课 (MP4); 载入种子后调用 */
    static void makeFiles(State state) {
        shared.clear();
        for (JSONObject record : state.xclasses) {
            state.placeholderImage(record.getString("cover_url"));
            for (Object o : timelines(record)) {
                JSONObject entry = (JSONObject) o;
                for (String key : new String[]{"coverImg", "examImg", "exam_src"}) {
                    state.placeholderImage(entry.getString(key));
                }
                JSONArray imgs = entry.getJSONArray("imgs");
                if (imgs != null) {
                    for (Object img : imgs) {
                        state.placeholderImage(((JSONObject) img).getString("src"));
                    }
                }
                String url = entry.getString("url");
                if (url != null && url.startsWith(StubServer.BASE_URL + "/") && url.endsWith(".mp4")) {
                    state.putFile(url, "video/mp4", mp4());
                }
            }
        }
    }

    /** classid, pagenum (从 1 起), pagesize, uuid: 班级的课堂记录, 新的在前 */
    static JSONObject xclasses(Req req) {
        Account user = req.user();
        SchoolClass c = classOf(req, req.need("classid"));
        if (!user.uuid.equals(c.creatorUuid) && !c.memberUuids.contains(user.uuid)) {
            return StubServer.fail(403, "你不在这个班级里");
        }
        int page = Math.max(1, req.intParam("pagenum", 1));
        int size = Math.max(1, req.intParam("pagesize", 15));
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject record : req.state.xclasses) {
            if (record.getIntValue("class_id") == c.classId) {
                all.add(record);
            }
        }
        sortNewestFirst(all);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            list.add(summary(all.get(i)));
        }
        JSONObject json = StubServer.ok();
        json.put("xclasses", list);
        return json;
    }

    /** date (yyyy-MM-dd), uuid: 这一天用户所在 (创建或加入) 的班级上的课 */
    static JSONObject xclassesByDate(Req req) {
        Account user = req.user();
        String date = req.need("date").trim();
        JSONArray list = new JSONArray();
        for (JSONObject record : recordsOn(req.state, user, date)) {
            list.add(summary(record));
        }
        JSONObject json = StubServer.ok();
        json.put("xclasses", list);
        return json;
    }

    /** classid, xclassid, uuid: 一节课的时间线 */
    static JSONObject detail(Req req) {
        Account user = req.user();
        JSONObject record = recordOf(req, req.intParam("xclassid", 0));
        SchoolClass c = findClass(req.state, record.getIntValue("class_id"));
        if (c == null || !user.uuid.equals(c.creatorUuid) && !c.memberUuids.contains(user.uuid)) {
            return StubServer.fail(403, "你不在这个班级里");
        }
        JSONObject json = StubServer.ok();
        json.put("timelines", timelines(record));
        return json;
    }

    /**
     * id, type (mic: 微课的 item_microcourse_id; exam: 题目的 item_exam_id), uuid:
     * 收藏, 用户从此出现在这一项的 favUsers 里
     */
    static JSONObject fav(Req req) {
        Account user = req.user();
        int id = req.intParam("id", 0);
        String type = req.need("type");
        String idKey;
        if ("mic".equals(type)) {
            idKey = "item_microcourse_id";
        } else if ("exam".equals(type)) {
            idKey = "item_exam_id";
        } else {
            return StubServer.fail(400, "不能收藏这种内容: " + type);
        }
        boolean found = false;
        for (JSONObject record : req.state.xclasses) {
            for (Object o : timelines(record)) {
                JSONObject entry = (JSONObject) o;
                if (entry.containsKey(idKey) && entry.getIntValue(idKey) == id) {
                    found = true;
                    JSONArray favUsers = entry.getJSONArray("favUsers");
                    if (favUsers == null) {
                        favUsers = new JSONArray();
                        entry.put("favUsers", favUsers);
                    }
                    if (!hasUser(favUsers, user.uuid)) {
                        JSONObject fav = new JSONObject(true);
                        fav.put("HEADER_25", user.userAvatar);
                        fav.put("nickname", user.userName);
                        fav.put("user_id", users(req.state).indexOf(user) + 1);
                        fav.put("uuid", user.uuid);
                        favUsers.add(fav);
                    }
                }
            }
        }
        if (!found) {
            return StubServer.fail(404, "要收藏的内容不存在");
        }
        JSONObject json = StubServer.ok();
        json.put("message", "收藏成功");
        return json;
    }

    /**
     * id, type, uuid (上课的老师): 删除时间线上的一项; id 按 type 是 task 的 task_id,
     * mic 的 xclass_record_id (微课和答案讲解), grab 的 xclass_grab_id, writing 的 start_datetime,
     * roll 的 roll_id, exam 的 xclass_exam_id
     */
    static JSONObject delete(Req req) {
        Account user = req.user();
        String id = req.need("id").trim();
        String type = req.need("type");
        String idKey;
        if ("task".equals(type)) {
            idKey = "task_id";
        } else if ("mic".equals(type)) {
            idKey = "xclass_record_id";
        } else if ("grab".equals(type)) {
            idKey = "xclass_grab_id";
        } else if ("writing".equals(type)) {
            idKey = "start_datetime";
        } else if ("roll".equals(type)) {
            idKey = "roll_id";
        } else if ("exam".equals(type)) {
            idKey = "xclass_exam_id";
        } else {
            return StubServer.fail(400, "不能删除这种内容: " + type);
        }
        String entryType = "writing".equals(type) ? "writing" : null;
        for (JSONObject record : req.state.xclasses) {
            JSONArray timelines = timelines(record);
            for (int i = 0; i < timelines.size(); i++) {
                JSONObject entry = timelines.getJSONObject(i);
                if (entry.containsKey(idKey) && id.equals(entry.getString(idKey))
                        && (entryType == null || entryType.equals(entry.getString("type")))) {
                    SchoolClass c = findClass(req.state, record.getIntValue("class_id"));
                    if (c == null || !user.uuid.equals(c.creatorUuid)) {
                        return StubServer.fail(403, "只有上课的老师能删除");
                    }
                    timelines.remove(i);
                    return StubServer.ok();
                }
            }
        }
        return StubServer.fail(404, "要删除的内容不存在");
    }

    /** isPublic, itemType (29 课堂记录), itemId, uuid: 分享页的地址 (接在分享站点的 /share/ 后) */
    static JSONObject shareUrl(Req req) {
        Account user = req.user();
        int itemType = req.intParam("itemType", 0);
        if (itemType != 29) {
            return StubServer.fail(400, "不能分享这种内容");
        }
        JSONObject record = recordOf(req, req.intParam("itemId", 0));
        SchoolClass c = findClass(req.state, record.getIntValue("class_id"));
        if (c == null || !user.uuid.equals(c.creatorUuid) && !c.memberUuids.contains(user.uuid)) {
            return StubServer.fail(403, "你不在这个班级里");
        }
        JSONObject json = StubServer.ok();
        json.put("toUrl", "xclass/" + record.getIntValue("xclass_id") + "?from=" + user.uuid.substring(0, 8));
        return json;
    }

    /** courseid (课堂记录), shared_platform, uuid: 分享成功; 第一次分享这条记录得 SHARE_POINTS 分, 记入积分记录 */
    static JSONObject shared(Req req) {
        Account user = req.user();
        String platform = req.need("shared_platform");
        JSONObject record = recordOf(req, req.intParam("courseid", 0));
        boolean first = shared.add(user.uuid + ":" + record.getIntValue("xclass_id"));
        if (first) {
            PointArea.award(req.state, user.uuid, "分享课堂记录", PointRecord.TYPE_SHARE, SHARE_POINTS);
        }
        JSONObject json = StubServer.ok();
        json.put("message", "已分享到" + platform);
        json.put("thisPoint", first ? SHARE_POINTS : 0);
        return json;
    }

    /** status, youkufileid: 记下视频平台转码的状态 (课堂记录和个人微课里这个 id 的视频) */
    static JSONObject youkuStatus(Req req) {
        String fileId = req.need("youkufileid");
        int status = req.intParam("status", 10);
        int updated = 0;
        List<JSONObject> holders = new ArrayList<JSONObject>(req.state.docItems);
        for (JSONObject record : req.state.xclasses) {
            for (Object o : timelines(record)) {
                holders.add((JSONObject) o);
            }
        }
        for (JSONObject holder : holders) {
            if (fileId.equals(holder.getString("youku_file_id"))) {
                holder.put("to_youku_status", status);
                updated++;
            }
        }
        if (updated == 0) {
            return StubServer.fail(404, "没有这个视频");
        }
        return StubServer.ok();
    }

    private static JSONObject summary(JSONObject record) {
        JSONObject x = new JSONObject(true);
        for (String key : new String[]{"xclass_id", "xclass_name", "nickname", "start_datetime", "end_datetime", "cover_url"}) {
            Object value = record.get(key);
            x.put(key, value instanceof String ? ScheduleArea.day((String) value) : value);
        }
        int record_ = 0, grab = 0, exam = 0, click = 0;
        for (Object o : timelines(record)) {
            String type = ((JSONObject) o).getString("type");
            if ("record".equals(type)) {
                record_++;
            } else if ("grab".equals(type)) {
                grab++;
            } else if ("exam".equals(type)) {
                exam++;
            } else if ("click".equals(type)) {
                click++;
            }
        }
        x.put("count_record", record_);
        x.put("count_grab", grab);
        x.put("count_exam", exam);
        x.put("count_click", click);
        return x;
    }

    private static void sortNewestFirst(List<JSONObject> records) {
        java.util.Collections.sort(records, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return startOf(b).compareTo(startOf(a));
            }
        });
    }

    /** 上课时间 "yyyy-MM-dd HH:mm:ss"; 种子里可写 "today-1 09:00:00" 之类 (见 ScheduleArea.day) */
    static String startOf(JSONObject record) {
        return String.valueOf(ScheduleArea.day(record.getString("start_datetime")));
    }

    /** 用户所在 (创建或加入) 的班级在这一天 (yyyy-MM-dd) 上的课, 新的在前 */
    static List<JSONObject> recordsOn(State state, Account user, String date) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject record : state.xclasses) {
            SchoolClass c = findClass(state, record.getIntValue("class_id"));
            if (c != null && (user.uuid.equals(c.creatorUuid) || c.memberUuids.contains(user.uuid))
                    && startOf(record).startsWith(date)) {
                found.add(record);
            }
        }
        sortNewestFirst(found);
        return found;
    }

    static JSONArray timelines(JSONObject record) {
        JSONArray timelines = record.getJSONArray("timelines");
        if (timelines == null) {
            timelines = new JSONArray();
            record.put("timelines", timelines);
        }
        return timelines;
    }

    private static boolean hasUser(JSONArray favUsers, String uuid) {
        for (Object o : favUsers) {
            if (uuid.equals(((JSONObject) o).getString("uuid"))) {
                return true;
            }
        }
        return false;
    }

    private static List<Account> users(State state) {
        return state.users;
    }

    private static JSONObject recordOf(Req req, int xclassId) {
        for (JSONObject record : req.state.xclasses) {
            if (record.getIntValue("xclass_id") == xclassId) {
                return record;
            }
        }
        throw new StubServer.Fail(404, "课堂记录不存在");
    }

    private static SchoolClass classOf(Req req, String classId) {
        SchoolClass c = null;
        try {
            c = findClass(req.state, Integer.parseInt(classId.trim()));
        } catch (NumberFormatException e) {
            // 不是数字的班级 id 当作不存在
        }
        if (c == null) {
            throw new StubServer.Fail(404, "班级不存在");
        }
        return c;
    }

    private static SchoolClass findClass(State state, int classId) {
        for (SchoolClass c : state.classes) {
            if (c.classId == classId) {
                return c;
            }
        }
        return null;
    }

    /**
     * 一个很小的 MP4 (ISO 基本媒体文件): ftyp, 空的 mdat 和只有 mvhd 的 moov, 时长 0。
     * 应用只把视频地址交给播放器, 文件本身在运行和测试里不被解码。
     */
    static byte[] mp4() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            box(out, "ftyp", concat(ascii("isom"), int32(512), ascii("isom"), ascii("mp41")));
            box(out, "mdat", new byte[0]);
            ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
            mvhd.write(int32(0));          // version 0, flags 0
            mvhd.write(int32(0));          // creation time
            mvhd.write(int32(0));          // modification time
            mvhd.write(int32(1000));       // timescale
            mvhd.write(int32(0));          // duration
            mvhd.write(int32(0x00010000)); // rate 1.0
            mvhd.write(new byte[]{1, 0});  // volume 1.0
            mvhd.write(new byte[10]);      // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                mvhd.write(int32(m));
            }
            mvhd.write(new byte[24]);      // pre-defined
            mvhd.write(int32(1));          // next track id
            ByteArrayOutputStream moov = new ByteArrayOutputStream();
            box(moov, "mvhd", mvhd.toByteArray());
            box(out, "moov", moov.toByteArray());
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        out.write(int32(8 + body.length));
        out.write(ascii(type));
        out.write(body);
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
