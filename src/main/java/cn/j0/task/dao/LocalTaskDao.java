/*
 * Stores and reads push messages in the t_pushmsg table through BaseDao. A single eagerly created
 * instance is shared. Its helper resolves to DBHelper from the class's type argument. Query rows
 * come back as maps keyed by column name.
 */
package cn.j0.task.dao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalTaskDao extends BaseDao<DBHelper> {

    private LocalTaskDao() {
    }

    private static LocalTaskDao dao = new LocalTaskDao();

    public synchronized static LocalTaskDao getInstance() {
        return dao;
    }

    public void insertPushMsg(int taskId, String data) {

        // create_date is filled from the local clock in yyyy-MM-dd HH:mm:ss form. The insert
        // trigger defined in LocalTaskTable then rewrites it.
        String sql = "insert into t_pushmsg('taskId', 'data', 'create_date') values(?, ?, ?)";
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        execSQL(sql, new Object[]{taskId, data, simpleDateFormat.format(new Date())});
    }

    /**
     * 获取指定任务的推送消息，taskId 为 null 时获取全部推送消息
     */
    public List getPushMsg(String taskId) {
        String sql = "select * from t_pushmsg";
        String[] args = null;
        if (taskId != null) {
            sql += " where taskId = ?";
            args = new String[]{taskId};
        }

        List list = querySql(sql, args, new DomainConverter<Map>() {

            @Override
            public Map convertAsDomain(CursorHelper cursorHelper) {
                // A missing column yields 0 or null here, because CursorHelper's name-based
                // getters don't throw.
                Map r = new HashMap();
                r.put("id", cursorHelper.getInt("id"));
                r.put("taskId", cursorHelper.getInt("taskId"));
                r.put("data", cursorHelper.getString("data"));
                r.put("create_date", cursorHelper.getString("create_date"));
                return r;
            }

        });
        return list;
    }
}
