/*
 * Central login session backed by the private "session" preferences and a single process-wide
 * instance. The current user and the user kept for offline logout are each cached in a field and
 * mirrored as JSON; both are loaded lazily on first read and cleared from field and preferences on
 * delete. saveUser also pushes the user name and uuid into BaseApplication. The home menu list is
 * stored per user by appending the current user's uuid to its key, while the first-login flag and
 * the task word list are shared by all users.
 */
package cn.j0.task.session;

import android.content.Context;
import android.content.SharedPreferences;

import cn.j0.task.BaseApplication;
import cn.j0.task.dao.bean.HomeItem;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.resource.Word;
import cn.j0.task.utils.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Session {
    public static final String SESSION_PREFERENCE_NAME = "session";

    public static final String SESSION_USER_KEY = "current_user";

    public static final String SESSION_LOGOUT_OFFLINE = "logout_offline";

    public static final String SESSION_FIRST_LOGIN = "is_first_login";

    public static final String SESSION_HOME_MENU_LIST = "home_menu_list";

    public static final String SESSION_TASK_WORD_LIST = "task_word_list";

    private static Session instance = new Session();

    /**
     * Memory cache of the stored user; null means not yet loaded or deleted, and getCurrentUser
     * refills it from preferences.
     */
    private User currentUser;

    private User logoutOfflineUser;

    private String clientId;

    private Session() {
    }

    public static Session getInstance() {
        return instance;
    }

    /**
     * A null user is ignored. Otherwise the field, the application-level name and uuid, and the
     * stored JSON are all updated together.
     */
    public void saveUser(User user) {
        if (user != null) {
            currentUser = user;
            BaseApplication.getInstance().setCurrentUserNickName(user.getUserName());
            BaseApplication.getInstance().setCurrentUserUuid(user.getUuid());
            SharedPreferences sharedPreferences = getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SESSION_USER_KEY, JsonUtil.toJSONString(currentUser));
            editor.commit();
        }
    }

    /**
     * The argument is only checked for null; whatever user it holds, the single stored current
     * user is cleared.
     */
    public void deleteUser(User user) {
        if (user != null) {
            currentUser = null;
            BaseApplication.getInstance().setCurrentUserNickName(null);
            BaseApplication.getInstance().setCurrentUserUuid(null);
            SharedPreferences sharedPreferences = getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(SESSION_USER_KEY);
            editor.commit();
        }
    }

    /**
     * Delete then save, so the stored JSON is fully replaced. A null user leaves everything
     * unchanged because both calls skip it.
     */
    public void updateUser(User user) {
        deleteUser(user);
        saveUser(user);
    }

    /**
     * Reads preferences only while the cache is null, so after saveUser the cached object is
     * returned without parsing. Returns null when no user is stored.
     */
    public User getCurrentUser() {
        if (currentUser == null) {

            SharedPreferences sharedPreferences = getSharedPreferences();
            String userJson = sharedPreferences.getString(SESSION_USER_KEY, null);
            if (userJson != null) {
                currentUser = JsonUtil.deSerialize(userJson, User.class);
            }
        }
        return currentUser;
    }

    public void saveLogoutOfflineUser(User user) {
        if (user != null) {
            logoutOfflineUser = user;
            SharedPreferences sharedPreferences = getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SESSION_LOGOUT_OFFLINE, JsonUtil.toJSONString(logoutOfflineUser));
            editor.commit();
        }
    }

    /**
     * Same lazy load as getCurrentUser, but from the "logout_offline" key.
     */
    public User getLogoutOfflineUser() {
        if (logoutOfflineUser == null) {

            SharedPreferences sharedPreferences = getSharedPreferences();
            String userJson = sharedPreferences.getString(SESSION_LOGOUT_OFFLINE, null);
            if (userJson != null) {
                logoutOfflineUser = JsonUtil.deSerialize(userJson, User.class);
            }
        }
        return logoutOfflineUser;
    }

    public void deleteLogoutOfflineUser(User user) {
        if (user != null) {
            logoutOfflineUser = null;
            SharedPreferences sharedPreferences = getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(SESSION_LOGOUT_OFFLINE);
            editor.commit();
        }
    }

    public void updateLogoutOfflineUser(User user) {
        deleteLogoutOfflineUser(user);
        saveLogoutOfflineUser(user);
    }

    private SharedPreferences getSharedPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }


    public boolean isFirstLogin() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Defaults to true, so a fresh install counts as a first login until setFirstLogin(false)
        // has been stored.
        return sharedPreferences.getBoolean(SESSION_FIRST_LOGIN, true);
    }

    public void setFirstLogin(boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SESSION_FIRST_LOGIN, value);
        editor.commit();
    }

    public List<HomeItem> getMainMenuList() {
        SharedPreferences homepage = getSharedPreferences();
        getMainMenuListKey();
        // Gson returns null for a null string, so a user with no saved menu gets null rather than
        // an empty list.
        String string = homepage.getString(getMainMenuListKey(), null);
        List homemenulist = new Gson().fromJson(string,
                new TypeToken<List<HomeItem>>() {
                }.getType());
        return homemenulist;
    }

    public void setMainMenuList(List<HomeItem> list) {
        SharedPreferences homepage = getSharedPreferences();
        SharedPreferences.Editor edit = homepage.edit();
        edit.putString(getMainMenuListKey(), new Gson().toJson(list));
        edit.commit();
    }

    private String getMainMenuListKey() {
        // Needs a logged-in user: getCurrentUser must return non-null, or this throws
        // NullPointerException. For example, uuid "u1" gives the key "home_menu_listu1".
        return (SESSION_HOME_MENU_LIST + getCurrentUser().getUuid());
    }

    public void putTaskWordList(List<Word> list) {
        // Uses apply, so the write finishes in the background, unlike the commit calls above. The
        // list is not keyed by user.
        getSharedPreferences().edit().putString(SESSION_TASK_WORD_LIST, new Gson().toJson(list)).apply();
    }

    public List<Word> getTaskWordList() {
        String string = getSharedPreferences().getString(SESSION_TASK_WORD_LIST, null);
        List<Word> taskWordList = new Gson().fromJson(string, new TypeToken<List<Word>>() {
        }.getType());
        return taskWordList;
    }

    public void clearTaskWordList() {
        getSharedPreferences().edit().remove(SESSION_TASK_WORD_LIST).apply();
    }

}
