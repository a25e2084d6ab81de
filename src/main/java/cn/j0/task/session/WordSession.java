/*
 * Stores word data for task creation in the "word" preferences: a JSON-serialised word map, two
 * ids written for a j0word provider, and word-split rules saved as plain string entries. All of
 * these share one key space, so split rules keyed by arbitrary strings sit next to the fixed keys
 * and hasKey sees them all. getWords and getWordsSplit read back what saveWords and
 * setWordsSplitInfo wrote.
 */
package cn.j0.task.session;

import android.content.Context;
import android.content.SharedPreferences;

import cn.j0.task.BaseApplication;
import cn.j0.task.utils.JsonUtil;

import java.util.Map;

public class WordSession {
    //文件名称
    private static final String SESSION_WORD_NAME = "word";

    //存储单词
    private static final String SESSION_TASK_WORDS_KEY = "create_task_words";

    //存储使用的j0单词用的user id
    private static final String SESSION_WORD_J0WORD_USERID = "j0word_user_id";

    //存储使用的j0单词用的task id
    private static final String SESSION_WORD_J0WORD_TASKID = "j0word_task_id";

    private static WordSession instance = new WordSession();

    private WordSession() {
    }

    public synchronized static WordSession getInstance() {
        return instance;
    }

    private SharedPreferences getSharedPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(SESSION_WORD_NAME, Context.MODE_PRIVATE);
    }

    public void saveWords(Map map) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SESSION_TASK_WORDS_KEY, JsonUtil.toJSONString(map));
        editor.commit();
    }

    /**
     * Returns null both when nothing is saved and when an empty string is stored; otherwise
     * returns the map from JsonUtil.deSerialize.
     */
    public Map getWords() {
        Map map = null;
        SharedPreferences sharedPreferences = getSharedPreferences();
        String mapJson = sharedPreferences.getString(SESSION_TASK_WORDS_KEY, null);
        if (mapJson == null || "".equals(mapJson)) {
            return null;
        }
        map = JsonUtil.deSerialize(mapJson, Map.class);
        return map;
    }

    public void clearWords() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SESSION_TASK_WORDS_KEY);
        editor.commit();
    }


    public void saveProviderJ0WordUserId(String userId) {
        // Opens the same "word" preferences with world-readable and world-writable flags instead
        // of private mode, then commits one string.
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(SESSION_WORD_NAME, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SESSION_WORD_J0WORD_USERID, userId);
        editor.commit();
    }

    public void saveProviderJ0WordTaskId(String taskId) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(SESSION_WORD_NAME, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SESSION_WORD_J0WORD_TASKID, taskId);
        editor.commit();
    }

    /**
     * Checks any key in these preferences, including split-rule keys and the fixed word-data keys.
     */
    public boolean hasKey(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.contains(key);
    }

    /**
     * 存储分词条件
     */
    public void setWordsSplitInfo(Map<String, String> map) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each entry becomes its own preference key and overwrites any value under that name.
        // Nothing is removed, so rules from earlier calls stay.
        for (Map.Entry<String, String> m : map.entrySet()) {
            editor.putString(m.getKey(), m.getValue());
        }
        editor.commit();
    }

    /**
     * 获取分词规则
     */
    public String getWordsSplit(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // The "" default, together with the length check, turns both a missing and an empty rule
        // into the key itself: getWordsSplit("apple") with nothing stored returns "apple".
        String value = sharedPreferences.getString(key, "");
        if (value == null || value.length() <= 0) {
            //如果取不到分词条件，则直接返回这个单词
            value = key;
        }
        return value;
    }
}
