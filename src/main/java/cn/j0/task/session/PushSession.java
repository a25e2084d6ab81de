/*
 * Keeps two persisted queues of push notifications, tasks and comments, as JSON arrays in the
 * private "notification" preferences. Each public call reloads the whole list with get, changes it
 * in memory and writes it back with save, so no list is cached between calls. Entries are told
 * apart by an sId that the save methods assign, and deletes match on that sId alone, so an object
 * passed to a delete method needs the sId it was given when it was saved.
 */
package cn.j0.task.session;

import android.content.Context;
import android.content.SharedPreferences;

import cn.j0.task.BaseApplication;
import cn.j0.task.dao.bean.push.PushComment;
import cn.j0.task.dao.bean.push.PushTask;
import cn.j0.task.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class PushSession {
    public static final String SESSION_PREFERENCE_NAME = "notification";

    public static final String SESSION_TASK_KEY = "push_task";
    public static final String SESSION_COMMENT_KEY = "push_comment";

    private static PushSession instance = new PushSession();

    private final String SESSION_ID = "s_id";

    private PushSession() {
    }

    public synchronized static PushSession getInstance() {
        return instance;
    }

    private SharedPreferences getSharedPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Serialises the full list through JsonUtil and commits synchronously, replacing whatever was
     * stored under the key.
     */
    private void save(String key, List list) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, JsonUtil.toJSONString(list));
        editor.commit();
    }

    /**
     * Removes every given key inside one editor, so clearPushSession drops both queues in a single
     * commit.
     */
    private void clear(String... key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String s : key) {
            editor.remove(s);
        }
        editor.commit();
    }

    /**
     * An absent key gives a new empty list rather than null, so callers can read its size and
     * append to it without a check.
     */
    private <T> List<T> get(String key, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        String json = getSharedPreferences().getString(key, null);
        if (json != null) {
            list = JSONArray.parseArray(json, clazz);
        }
        return list;
    }

    public void clearPushSession() {
        clear(SESSION_TASK_KEY, SESSION_COMMENT_KEY);
    }

    /*--------------------------------- push task begin --------------------------------*/

    public void savePushTask(PushTask task) {
        List<PushTask> list = getPushTask();
        // Picks the smallest free id at or above size + 1. On a clash it bumps sId and sets i to
        // -1, so the loop restarts at 0 and rechecks every entry. Example: stored ids 2 and 3 give
        // size 2 and a start of 3; index 1 clashes, so sId moves to 4, and a full rescan finds no
        // 4, so the task gets 4.
        int sId = list.size() + 1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSId() == sId) {
                sId++;
                i = -1;
            }
        }
        task.setSId(sId);
        list.add(task);
        save(SESSION_TASK_KEY, list);
    }

    public void deletePushTask(PushTask task) {
        List<PushTask> list = getPushTask();
        // Only the first entry with a matching sId is removed. The break right after the remove
        // ends the for-each before its iterator steps over the changed list.
        for (PushTask pt : list) {
            if (pt.getSId() == task.getSId()) {
                list.remove(pt);
                break;
            }
        }
        save(SESSION_TASK_KEY, list);
    }

    public List<PushTask> getPushTask() {
        return get(SESSION_TASK_KEY, PushTask.class);
    }

    public void clearPushTaskSession() {
        clear(SESSION_TASK_KEY);
    }

    /*--------------------------------- push task end ------------------------------------*/

    /*---------------------------------- comment begin ------------------------------------*/

    public void savePushComment(PushComment comment) {
        List<PushComment> list = getPushComment();
        // Same id choice as savePushTask, but over the comment list, so a task and a comment may
        // share an sId.
        int sId = list.size() + 1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSId() == sId) {
                sId++;
                i = -1;
            }
        }
        comment.setSId(sId);
        list.add(comment);
        save(SESSION_COMMENT_KEY, list);
    }

    public void deletePushComment(PushComment comment) {
        List<PushComment> list = getPushComment();
        for (PushComment pt : list) {
            if (pt.getSId() == comment.getSId()) {
                list.remove(pt);
                break;
            }
        }
        save(SESSION_COMMENT_KEY, list);
    }

    public List<PushComment> getPushComment() {
        return get(SESSION_COMMENT_KEY, PushComment.class);
    }

    public void clearPushCommentSession() {
        clear(SESSION_COMMENT_KEY);
    }

    /*---------------------------------- comment end ------------------------------------*/
}
