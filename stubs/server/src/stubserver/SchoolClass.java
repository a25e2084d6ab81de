/*
 * 服务器替身 (stand-in for the app's server): a class (班级) with its creator and members,
 * and its documents and micro-courses (folders dirs and files items).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolClass {

    /** 班级的一个文件夹 (class_category) */
    public static class Dir {
        public int id;
        /** 上级文件夹, 0 为根 */
        public int parentId;
        /** 1 文档, 15 微课 */
        public int itemType;
        public String name;
    }

    /** 班级的一个文件 (文档或微课) */
    public static class Item {
        public int itemId;
        /** 所在文件夹, 0 为根 */
        public int dirId;
        /** 1 文档, 15 微课 */
        public int itemType;
        public String itemName;
        public int fileId;
        public String fileExtendName;
        public long fileSize;
        /** 微课时长(毫秒), 文档为 null */
        public String metaDuration;
        public String url;
        public String coverUrl;
    }

    public int classId;
    /** 加入班级时输入的班级号 */
    public String classCode;
    public String className;
    public String gradeId;
    public String subjectId;
    public String creatorUuid;
    public List<String> memberUuids = new ArrayList<String>();
    public String classCover;
    /** yyyy-MM-dd HH:mm:ss */
    public String createDate;
    /** 1 使用中, 0 已关闭 */
    public int status = 1;
    /** 成员的 uuid -> 加入日期 (yyyy-MM-dd HH:mm:ss); 没有记下的按班级的创建日期 */
    public Map<String, String> joinDates = new LinkedHashMap<String, String>();
    public List<Dir> dirs = new ArrayList<Dir>();
    public List<Item> items = new ArrayList<Item>();

    public boolean isMember(String uuid) {
        return creatorUuid.equals(uuid) || memberUuids.contains(uuid);
    }

    public String joinDate(String uuid) {
        String date = joinDates.get(uuid);
        return date != null ? date : createDate;
    }
}
