/*
 * 服务器替身 (stand-in for the app's server): one evaluation (点评) a teacher gave a student of a
 * class on one indicator (听讲、朗读、发言、讨论、作业、练习), e.g. "+2" praise or "-1" to improve.
 */
package stubserver;

public class EvalRecord {

    public int evalId;
    public int evalsheetId;
    public int evalModelId;
    public int evalType;
    public int classId;
    /** 被评价的学生 */
    public String uuid;
    /** 评价的老师 */
    public String evalUuid;
    public int indicatorId;
    public String indicatorName;
    /** 带符号的分值, 如 "+2"、"-1" */
    public String indicatorValue;
    /** 1 表扬, 0 待改进 */
    public int isPositive;
    /** "yyyy-MM-dd HH:mm:ss", 种子里可写 "today-3 10:20:00" */
    public String createDatetime;
}
