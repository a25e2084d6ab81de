/*
 * Reports whether external storage is mounted and writable, through a singleton that caches two
 * flags. isAvailable re-reads the storage state on every call, while startWatchingExternalStorage
 * also registers a receiver that refreshes the flags on mount and removal broadcasts.
 * stopWatchingExternalStorage must follow a start on the same context, because it unregisters the
 * receiver stored by that start.
 */
package cn.j0.task.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

/**
 * SD卡工具类
 */
public class SDCardUtil {

    private Context activity;
    private BroadcastReceiver mExternalStorageReceiver;
    private boolean mExternalStorageAvailable = false;
    private boolean mExternalStorageWritable = false;
    private static SDCardUtil instance;

    private SDCardUtil() {
    }

    /**
     * The context is stored only when the instance is first created; later calls return the
     * singleton with the original context.
     */
    public static SDCardUtil getInstance(Context activity) {
        if (instance == null) {
            synchronized (SDCardUtil.class) {
                if (instance == null) {
                    instance = new SDCardUtil();
                }
            }
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * 返回Sd卡的绝对路径
     */
    public String path() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 返回Sd的路径
     *
     * @param dir 文件夹名
     * @return SD卡及其后面文件夹的路径
     */
    public String path(String dir) {
        // Plain concatenation, so dir should begin with a separator: "/Download" gives
        // ".../Download", while "Download" would be glued onto the root name.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + dir;
    }

    /**
     * sd卡是否可用且可写
     */
    public boolean isAvailable() {
        updateExternalStorageState();
        return (mExternalStorageAvailable && mExternalStorageWritable);
    }

    private void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        // Mounted means readable and writable; read-only means available but not writable; every
        // other state clears both flags.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWritable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWritable = false;
        }
    }

    /**
     * 监听SD卡改变
     */
    public void startWatchingExternalStorage() {
        mExternalStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateExternalStorageState();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: data URI, and a filter with no data scheme would not
        // match them.
        filter.addDataScheme("file");
        activity.registerReceiver(mExternalStorageReceiver, filter);
        updateExternalStorageState();
    }

    /**
     * stop Watching ExternalStorage(最好在onDestroy()中调用)
     */
    public void stopWatchingExternalStorage() {
        activity.unregisterReceiver(mExternalStorageReceiver);
    }
}
