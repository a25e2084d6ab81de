/*
 * 服务器替身 (stand-in for the app's server): a teacher's own documents (我的文档) and
 * micro-courses (我的微课) — the folders and files of one folder, renaming and deleting them —
 * and the files themselves (tiny MP3, PDF, PNG, DOCX and MP4 files made when the seed loads).
 *
 * The folders and files live in State.docFolders / State.docItems (seed keys of the same names):
 * owner (uuid), mode (1 文档, 2 微课), parent (folder_id of the folder holding it, 0 = top) plus
 * the snake_case keys the app reads.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DocArea {

    private static final String[] FOLDER_KEYS = {"folder_id", "folder_name", "folder_type", "create_datetime"};
    private static final String[] DOC_KEYS = {"file_id", "item_id", "item_type", "item_name", "file_extend_name",
            "file_size", "cover_url", "url", "duration"};

    /**
     * Installed after ClassArea: renaming and deleting share their paths with the class files, so
     * an id that is none of the user's documents is handed on to ClassArea.
     */
    public static void install() {
        StubServer.route("/app/task/getdocs.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return list(req, 1, "docs");
            }
        });
        StubServer.route("/app/task/getmicrocourses.html", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return list(req, 2, "microcourses");
            }
        });
        StubServer.route("/api2/task/renameitem.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                JSONObject answer = rename(req);
                return answer != null ? answer : ClassArea.renameItem(req);
            }
        });
        StubServer.route("/api2/task/deleteitem.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                JSONObject answer = delete(req);
                return answer != null ? answer : ClassArea.deleteItem(req);
            }
        });
    }

    /** 种子里文件的内容和封面; file_size 填上生成的文件的大小。载入种子后调用 */
    static void makeFiles(State state) {
        for (JSONObject item : state.docItems) {
            state.placeholderImage(item.getString("cover_url"));
            String url = item.getString("url");
            if (url == null || !url.startsWith(StubServer.BASE_URL + "/")) {
                continue;
            }
            State.StoredFile made = state.file(url.substring(StubServer.BASE_URL.length()));
            if (made != null) {
                item.put("file_size", made.bytes.length);
                continue;
            }
            String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
            byte[] bytes;
            String type;
            if ("mp3".equals(ext)) {
                bytes = mp3(1);
                type = "audio/mpeg";
            } else if ("pdf".equals(ext)) {
                bytes = ClassArea.pdf(item.getString("item_name"));
                type = "application/pdf";
            } else if ("docx".equals(ext)) {
                bytes = docx();
                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            } else if ("mp4".equals(ext)) {
                bytes = XClassArea.mp4();
                type = "video/mp4";
            } else {
                state.placeholderImage(url);
                bytes = state.file(url.substring(StubServer.BASE_URL.length())).bytes;
                type = null;
            }
            if (type != null) {
                state.putFile(url, type, bytes);
            }
            item.put("file_size", bytes.length);
        }
    }

    /** cid (文件夹 id, 0 为顶层), tab, uuid: 这个文件夹里用户自己的文件夹和文件 */
    static JSONObject list(Req req, int mode, String key) {
        Account user = req.user();
        int cid = req.intParam("cid", 0);
        if (cid != 0 && folderOf(req.state, user, mode, cid) == null) {
            return StubServer.fail(404, "文件夹不存在");
        }
        JSONArray folders = new JSONArray();
        for (JSONObject folder : req.state.docFolders) {
            if (mine(folder, user, mode) && folder.getIntValue("parent") == cid) {
                folders.add(copy(folder, FOLDER_KEYS));
            }
        }
        JSONArray docs = new JSONArray();
        for (JSONObject item : req.state.docItems) {
            if (mine(item, user, mode) && item.getIntValue("parent") == cid) {
                JSONObject doc = copy(item, DOC_KEYS);
                if (item.getIntValue("item_type") == 15) {
                    doc.put("to_youku_status", item.getIntValue("to_youku_status"));
                    // 视频平台不在这里: 没有转码到平台上的 id
                    doc.put("youku_file_id", item.getString("youku_file_id") == null ? "" : item.getString("youku_file_id"));
                }
                docs.add(doc);
            }
        }
        JSONObject json = StubServer.ok();
        json.put("folders", folders);
        json.put(key, docs);
        return json;
    }

    /**
     * itemid, itemtype, name, renametype (0 文件夹, 1 文件), uuid: 改名;
     * itemid 不是用户的文档或文件夹时为 null
     */
    static JSONObject rename(Req req) {
        Account user = req.user();
        int itemId = req.intParam("itemid", 0);
        boolean folder = req.intParam("renametype", 1) == 0;
        JSONObject target = folder ? find(req.state.docFolders, "folder_id", itemId) : find(req.state.docItems, "item_id", itemId);
        if (target == null) {
            return null;
        }
        if (!user.uuid.equals(target.getString("owner"))) {
            return StubServer.fail(403, "只能改自己的文件");
        }
        String name = req.param("name", "").trim();
        if (name.isEmpty()) {
            return StubServer.fail(400, "名称不能为空");
        }
        target.put(folder ? "folder_name" : "item_name", name);
        return StubServer.ok();
    }

    /**
     * deltype (0 文件夹, 1 文件), itemid, uuid: 删除, 文件夹连同其中的一切;
     * itemid 不是用户的文档或文件夹时为 null
     */
    static JSONObject delete(Req req) {
        Account user = req.user();
        int itemId = req.intParam("itemid", 0);
        boolean folder = req.intParam("deltype", 1) == 0;
        JSONObject target = folder ? find(req.state.docFolders, "folder_id", itemId) : find(req.state.docItems, "item_id", itemId);
        if (target == null) {
            return null;
        }
        if (!user.uuid.equals(target.getString("owner"))) {
            return StubServer.fail(403, "只能删除自己的文件");
        }
        if (folder) {
            deleteFolder(req.state, itemId);
        } else {
            req.state.docItems.remove(target);
        }
        return StubServer.ok();
    }

    private static void deleteFolder(State state, int folderId) {
        List<Integer> children = new ArrayList<Integer>();
        for (JSONObject folder : new ArrayList<JSONObject>(state.docFolders)) {
            if (folder.getIntValue("folder_id") == folderId) {
                state.docFolders.remove(folder);
            } else if (folder.getIntValue("parent") == folderId) {
                children.add(folder.getIntValue("folder_id"));
            }
        }
        for (JSONObject item : new ArrayList<JSONObject>(state.docItems)) {
            if (item.getIntValue("parent") == folderId) {
                state.docItems.remove(item);
            }
        }
        for (int child : children) {
            deleteFolder(state, child);
        }
    }

    private static boolean mine(JSONObject entry, Account user, int mode) {
        return user.uuid.equals(entry.getString("owner")) && entry.getIntValue("mode") == mode;
    }

    private static JSONObject folderOf(State state, Account user, int mode, int folderId) {
        JSONObject folder = find(state.docFolders, "folder_id", folderId);
        return folder != null && mine(folder, user, mode) ? folder : null;
    }

    private static JSONObject find(List<JSONObject> list, String key, int id) {
        for (JSONObject entry : list) {
            if (entry.getIntValue(key) == id) {
                return entry;
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, String[] keys) {
        JSONObject to = new JSONObject(true);
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    /**
     * 一段静音 MP3: 每帧 26 ms (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, 单声道), 417 字节,
     * 帧头之后全是 0 (边信息为 0 的帧解码出静音)。
     */
    static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152 + 1;
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** 一个只有一段文字的 Word 文档 (.docx) */
    static byte[] docx() {
        String[][] parts = {
                {"[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                        + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                        + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                        + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                        + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
                        + "</Types>"},
                {"_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                        + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                        + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/>"
                        + "</Relationships>"},
                {"word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                        + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                        + "<w:body><w:p><w:r><w:t>Lesson plan</w:t></w:r></w:p></w:body></w:document>"},
        };
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
