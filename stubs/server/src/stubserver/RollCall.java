/*
 * 服务器替身 (stand-in for the app's server): one roll call (点名) of a class and each
 * student's result: CXZT_001 出勤, CXZT_002 迟到, CXZT_003 缺勤.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class RollCall {

    public static final String ATTENDANCE = "CXZT_001";
    public static final String LATER = "CXZT_002";
    public static final String NOT_ATTENDANCE = "CXZT_003";

    public static class Entry {
        public int rollDetailId;
        public String uuid;
        public String code;
    }

    public int rollId;
    public int classId;
    public int rollsheetId;
    /** 点名的老师 */
    public String callerUuid;
    /** "yyyy-MM-dd HH:mm:ss", 种子里可写 "today-2 08:05:00" */
    public String rollDatetime;
    public List<Entry> details = new ArrayList<Entry>();

    public int count(String code) {
        int n = 0;
        for (Entry entry : details) {
            if (code.equals(entry.code)) {
                n++;
            }
        }
        return n;
    }

    public Entry entryOf(String uuid) {
        for (Entry entry : details) {
            if (entry.uuid.equals(uuid)) {
                return entry;
            }
        }
        return null;
    }
}
