/*
 * Runs the callback through a main-looper Handler: the constructor posts the task once, and each
 * run posts itself again after interval ms until the timer is stopped. stop() sets the flag and
 * removes any pending post, so no further callback runs.
 */
package cn.j0.task.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 简单的定时器：创建后立即开始，先马上执行一次，之后每隔 interval 毫秒执行一次，
 * 直到 stop()。回调在主（UI）线程上执行。
 */
public class EasyTimer {

    public interface CallBack {
        void execute();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int interval;
    private final CallBack callBack;
    /**
     * Checked at the start of each run as well, which covers a run that was already queued when
     * stop() was called.
     */
    private boolean stopped;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            callBack.execute();
            // execute 里可能已经调用了 stop
            if (!stopped) {
                handler.postDelayed(this, interval);
            }
        }
    };

    /**
     * @param interval 间隔毫秒数
     * @param callBack 每次到时执行的回调
     */
    public EasyTimer(int interval, CallBack callBack) {
        this.interval = interval;
        this.callBack = callBack;
        // The first run is posted rather than called, so it happens on a later main-loop pass even
        // when the timer is built on the main thread.
        handler.post(task);
    }

    /**
     * 停止定时器，之后不再执行回调
     */
    public void stop() {
        stopped = true;
        handler.removeCallbacks(task);
    }
}
