/*
 * Holds process-wide state for the app, reached through getInstance once onCreate has run.
 * onCreate sets the singleton, then creates the shared KVO and Bus, sets up the image loader and
 * registers lifecycle callbacks. Those callbacks count started activities to tell whether the app
 * is in the foreground. The object also keeps the list of open BaseActivity screens used by
 * exitApplication, the reminder list, and the mutable data of a word test shared between screens.
 */
package cn.j0.task;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import cn.j0.task.dao.bean.m.Schedule;
import cn.j0.task.dao.bean.resource.WrongWord;
import cn.j0.task.dao.bean.task.AttachWord;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppLog;
import cn.j0.task.utils.CrashHandler;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.tinybus.Bus;

import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用程序入口
 * 1. 全局单例（CrashHandler、DateUtil 在静态初始化时读取，所以 onCreate 第一步就赋值）
 * 2. 打开的 Activity 列表、前后台状态、退出程序
 * 3. 事件（KVO、Bus）、提醒列表、单词测试过程中的数据
 */
public class BaseApplication extends Application {

    /**
     * null until onCreate runs; anything calling getInstance earlier gets null.
     */
    private static BaseApplication instance;

    /**
     * BaseActivity 在 onCreate 中加入，在 onDestroy 中移除
     */
    private List<BaseActivity> activities = new ArrayList<BaseActivity>();

    private BaseActivity currentActivity;

    /**
     * 程序是否处于活动状态；回到前台后的工作（BaseActivity.onResume）每次只做一次
     */
    private boolean appActive;

    /**
     * 已启动（onStart 之后、onStop 之前）的 Activity 数量，用来判断程序是否在前台
     */
    private int startedActivityCount;

    /**
     * 为 true 时 MainActivity.finish() 才真正关闭，否则只退到后台
     */
    private boolean finishing;

    private boolean newVersion;

    /**
     * Created in onCreate, so getKvo and getBus return null before that.
     */
    private KVO kvo;

    private Bus bus;

    /**
     * 老师的日程提醒
     */
    private List<Schedule> scheduleList = new ArrayList<Schedule>();

    private String currentUserNickName;

    private String currentUserUuid;

    /**
     * 登录成功后要打开的界面，为空时进入主界面
     */
    private Class<? extends Activity> toActivity;

    /*------------------------------ 单词测试 ------------------------------*/

    private List<AttachWord> attachWords;

    /**
     * 每个单词已经测过的方式：单词 -> 测试方式
     */
    private List<Map<String, Integer>> wordList = new ArrayList<Map<String, Integer>>();

    private List<WrongWord> wrongWords = new ArrayList<WrongWord>();

    private int testCount;

    private int testRightCount;

    private long startTestTime;

    private String wordTaskId;

    /**
     * 朗读评测结果，交给查看结果的界面
     */
    private JSONArray readTextArray;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.getInstance().init(this);
        kvo = new KVO();
        bus = new Bus();
        // The image loader is set up once here, so screens can use ImageLoader.getInstance()
        // without configuring it themselves.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Only the start and stop callbacks do work; they keep startedActivityCount for
        // isAppOnForeground.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When one screen opens another, the new one is started before the old one stops,
                // so the count goes 1 → 2 → 1 and never reaches 0 during the switch.
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns the live list, not a copy, so additions and removals by callers change what
     * exitApplication closes.
     */
    public List<BaseActivity> getActivities() {
        return activities;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public boolean isAppActive() {
        return appActive;
    }

    public void setAppActive(boolean appActive) {
        // Set and read by callers; nothing in this class changes it.
        this.appActive = appActive;
    }

    /**
     * 程序是否在前台：还有已启动（未 onStop）的 Activity。
     * 在 Activity 的 onStop 里（super.onStop() 之后）调用时，本 Activity 已经不算在内。
     */
    public boolean isAppOnForeground() {
        return startedActivityCount > 0;
    }

    /**
     * 是否调试版本（AndroidManifest 中 android:debuggable）
     */
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public KVO getKvo() {
        return kvo;
    }

    public Bus getBus() {
        return bus;
    }

    public List<Schedule> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<Schedule> scheduleList) {
        // A null argument becomes an empty list, so addSchedule and removeSchedule never meet a
        // null list.
        this.scheduleList = scheduleList == null ? new ArrayList<Schedule>() : scheduleList;
    }

    public void addSchedule(Schedule schedule) {
        scheduleList.add(schedule);
    }

    /**
     * 按 scheduleId 移除（编辑后传入的是新对象，只有 scheduleId 与原来的相同）
     */
    public void removeSchedule(Schedule schedule) {
        // Walks backwards so removing an entry does not shift the entries not yet visited, and
        // every entry with the matching id is removed, not only the first.
        for (int i = scheduleList.size() - 1; i >= 0; i--) {
            if (scheduleList.get(i).getScheduleId() == schedule.getScheduleId()) {
                scheduleList.remove(i);
            }
        }
    }

    public void setCurrentUserNickName(String currentUserNickName) {
        this.currentUserNickName = currentUserNickName;
    }

    public void setCurrentUserUuid(String currentUserUuid) {
        this.currentUserUuid = currentUserUuid;
    }

    public String getCurrentUserUuid() {
        return currentUserUuid;
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        // Falls back to "" when the package info cannot be read; getAppVersionCode falls back to 0
        // in the same case.
        return info == null ? "" : info.versionName;
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Queries the app's own package with no flags; NameNotFoundException is logged and
            // turned into null.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.e("getPackageInfo failed", e);
            return null;
        }
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    public boolean isFinishing() {
        return finishing;
    }

    /**
     * 退出程序：关闭所有界面并结束进程
     */
    public void exitApp() {
        setFinishing(true);
        // finish() only asks each screen to close, and the process is killed right after, so work
        // that waits for onDestroy may not run.
        exitApplication();
        Process.killProcess(Process.myPid());
    }

    /**
     * 关闭所有打开的界面（调用前先 setFinishing(true)，MainActivity 才会真正关闭）
     */
    public void exitApplication() {
        // onDestroy 会从列表中移除，所以遍历副本
        for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
            // Screens already finishing are skipped so finish() is not called on them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public Class<? extends Activity> getToActivity() {
        return toActivity;
    }

    /**
     * null until setAttachWords is called.
     */
    public List<AttachWord> getAttachWords() {
        return attachWords;
    }

    public void setAttachWords(List<AttachWord> attachWords) {
        this.attachWords = attachWords;
    }

    /**
     * This list and getWrongWords return live lists created with the object and never replaced.
     * Nothing in this class clears them, so they keep their contents from one test to the next
     * until a caller empties them.
     */
    public List<Map<String, Integer>> getWordList() {
        return wordList;
    }

    public List<WrongWord> getWrongWords() {
        return wrongWords;
    }

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public int getTestRightCount() {
        return testRightCount;
    }

    public void setTestRightCount(int testRightCount) {
        this.testRightCount = testRightCount;
    }

    public long getStartTestTime() {
        return startTestTime;
    }

    public void setStartTestTime(long startTestTime) {
        this.startTestTime = startTestTime;
    }

    public String getWordTaskId() {
        return wordTaskId;
    }

    public void setWordTaskId(String wordTaskId) {
        this.wordTaskId = wordTaskId;
    }

    public JSONArray getReadTextArray() {
        return readTextArray;
    }

    public void setReadTextArray(JSONArray readTextArray) {
        this.readTextArray = readTextArray;
    }
}
