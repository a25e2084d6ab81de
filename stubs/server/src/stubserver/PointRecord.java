/*
 * 服务器替身 (stand-in for the app's server): one entry of a teacher's point history (积分记录).
 * The balance is the sum of a user's entries (state 1 adds, otherwise subtracts).
 */
package stubserver;

public class PointRecord {

    /** 1 课堂记录, 2 布置作业, 3 微课, 4 标记错题, 5 每日签到, 6 分享课堂记录 */
    public static final int TYPE_CLOCKIN = 5;
    public static final int TYPE_SHARE = 6;

    public int pointHistoryId;
    /** 积分的主人 */
    public String uuid;
    /** yyyy-MM-dd HH:mm:ss */
    public String createDatetime;
    public String memo;
    public int pointType;
    public int pointValue;
    /** 1 获得, 0 扣除 */
    public int state = 1;
}
