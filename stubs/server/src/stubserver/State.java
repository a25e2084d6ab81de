/*
 * 服务器替身 (stand-in for the app's server): everything the server knows, in memory.
 * Loaded from seed.json (each public list below is read from the key of the same name);
 * uploads are kept here and served back at their URL. Areas add their lists here and the
 * matching keys to seed.json.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

    /** 一个存着的文件(上传的或生成的图片) */
    public static class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public List<Account> users = new ArrayList<Account>();
    public List<SchoolClass> classes = new ArrayList<SchoolClass>();
    /** 老师的积分记录 (PointArea); 余额是记录的合计 */
    public List<PointRecord> pointRecords = new ArrayList<PointRecord>();
    /** 软件升级和崩溃日志 (SoftwareArea) */
    public Software software = new Software();
    /** 错题本 (NoteArea) */
    public NoteBook notebook = new NoteBook();
    /** 周报 (WeeklyArea) */
    public WeeklyBook weeklies = new WeeklyBook();
    /** 课堂记录 (XClassArea): 应用读的蛇形键, 加上 class_id 和 timelines */
    public List<JSONObject> xclasses = new ArrayList<JSONObject>();
    /** 个人文档/微课的文件夹和文件 (DocArea): owner, mode (1 文档 2 微课), parent (0 顶层) 加上应用读的键 */
    public List<JSONObject> docFolders = new ArrayList<JSONObject>();
    public List<JSONObject> docItems = new ArrayList<JSONObject>();
    /** 学生普通作业回复里的附件 (ReplyArea): taskId, uuid, uploaded 加上应用读的键 */
    public List<JSONObject> replyItems = new ArrayList<JSONObject>();
    /** 日程、日程里每天的作业/微课/课堂实录、点名、点评 (ScheduleArea, RollArea, EvalArea) */
    public List<ScheduleEvent> schedules = new ArrayList<ScheduleEvent>();
    public List<DayItem> dayItems = new ArrayList<DayItem>();
    public List<RollCall> rolls = new ArrayList<RollCall>();
    public List<EvalRecord> evals = new ArrayList<EvalRecord>();
    /** 作业、词库、课文 (Tasks 说明它们的用法) */
    public List<Tasks.Task> tasks = new ArrayList<Tasks.Task>();
    public List<Tasks.Word> words = new ArrayList<Tasks.Word>();
    public List<Tasks.Readtext> readtexts = new ArrayList<Tasks.Readtext>();
    /** 教材 (单词、课文) 和作业下的讨论 (TeacherTaskArea) */
    public List<TeacherTaskArea.Workbook> workbooks = new ArrayList<TeacherTaskArea.Workbook>();
    public List<TeacherTaskArea.Comment> taskComments = new ArrayList<TeacherTaskArea.Comment>();
    /** 消息 (MessageArea) */
    public List<Message> messages = new ArrayList<Message>();
    /** 电子书: 图书、书单、笔记、评论 (IReaderArea) */
    public IReaderData ireader = new IReaderData();

    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private int lastId = 1000;

    public static State load(File seed) {
        try {
            State state = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), State.class);
            for (Account user : state.users) {
                state.placeholderImage(user.userAvatar);
            }
            state.placeholderImage(Account.DEFAULT_AVATAR);
            XClassArea.makeFiles(state);
            DocArea.makeFiles(state);
            Tasks.prepareFiles(state);
            ClassArea.seedFiles(state);
            return state;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seed.getAbsolutePath(), e);
        }
    }

    /** 新的数字 id, 从 1001 起 (种子里的 id 都小于 1000) */
    public int newId() {
        return ++lastId;
    }

    public String newUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public Account userByUuid(String uuid) {
        for (Account user : users) {
            if (user.uuid.equals(uuid)) {
                return user;
            }
        }
        return null;
    }

    /** 按登录名找用户: 登录名、手机号或邮箱 */
    public Account userByLogin(String loginName) {
        if (loginName == null) {
            return null;
        }
        String name = loginName.trim();
        for (Account user : users) {
            if (name.equals(user.loginName) || name.equals(user.phone) || name.equalsIgnoreCase(String.valueOf(user.email))) {
                return user;
            }
        }
        return null;
    }

    /** 存下上传的文件, 返回它的地址 (http://api.example/upload/<dir>/<id>_<文件名>) */
    public String store(String dir, Req.Upload upload) {
        String name = upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/upload/" + dir + "/" + newId() + "_" + name;
        files.put(path, new StoredFile(upload.contentType, upload.bytes));
        return StubServer.BASE_URL + path;
    }

    /** 地址在本替身上的文件, 没有时为 null */
    public StoredFile file(String path) {
        return files.get(path);
    }

    /** 把文件放在本替身上的地址 url (http://api.example/...) */
    public void putFile(String url, String contentType, byte[] bytes) {
        files.put(url.substring(StubServer.BASE_URL.length()), new StoredFile(contentType, bytes));
    }

    /** 给本替身上还没有文件的图片地址生成一张纯色的小 PNG */
    public void placeholderImage(String url) {
        if (url == null || !url.startsWith(StubServer.BASE_URL + "/")) {
            return;
        }
        String path = url.substring(StubServer.BASE_URL.length());
        if (files.containsKey(path)) {
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(path, new StoredFile("image/png", out.toByteArray()));
    }
}
