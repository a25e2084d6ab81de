/*
 * Schedules and cancels a reminder alarm for each Schedule through AlarmManager; when it fires, it
 * starts a service intent that carries the title and a readable start date. getInstance must run
 * once before setReminder, because the static manager field is set only there. The reminder time
 * string is split at fixed character positions into year, month, day, hour and minute, and a
 * Calendar built from these gives the trigger time.
 */
package cn.j0.task.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.j0.task.dao.bean.m.Schedule;

import java.util.Calendar;

/** 记事备忘闹钟提醒的工具类
 */

public class AlarmUtil {
    private static AlarmUtil instance;
    /**
     * Shared by every caller; it stays null until getInstance has run.
     */
    private static AlarmManager manager;

    private AlarmUtil() {

    }

    public static AlarmUtil getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking: the second null test stops two threads that both passed the
            // first test from each creating an instance.
            synchronized (AlarmUtil.class) {
                if (instance == null) {
                    instance = new AlarmUtil();
                    manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                }
            }
        }
        return instance;
    }
    //日程提醒通知
    public static void setReminder(Context context, Schedule schedule, boolean isAdd, String actionName){
        String REMIND_TIME = schedule.getRemindTime(); //提醒时间
        if (REMIND_TIME == null || REMIND_TIME.trim().length() == 0) {
            // With no reminder time, an update cancels any earlier alarm; the bare cancel intent
            // matches the stored one because PendingIntent matching ignores extras.
            if (!isAdd) {
                Intent cancelIntent = new Intent(actionName);
                cancelIntent.setPackage(context.getPackageName());
                manager.cancel(PendingIntent.getService(context, schedule.getScheduleId(), cancelIntent, 0));//取消提醒
            }
            return;
        }
        int[] time = getTimePart(schedule.getRemindTime());//拆分日程提醒时间
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so a parsed month of 3 becomes 2.
        calendar.set(Calendar.MONTH, --time[1]);
        calendar.set(Calendar.YEAR, time[0]);
        calendar.set(Calendar.DAY_OF_MONTH, time[2]);
        calendar.set(Calendar.MINUTE, time[4]);
        calendar.set(Calendar.SECOND, 0);
        if (time[3] >= 12) {
            calendar.set(Calendar.AM_PM, Calendar.PM);
        } else {
            calendar.set(Calendar.AM_PM, Calendar.AM);
        }
        // Set after AM_PM: Calendar takes the hour from whichever was set last, HOUR_OF_DAY or AM_PM.
        calendar.set(Calendar.HOUR_OF_DAY, time[3]);

        Intent intent = new Intent(actionName);
        // Android 5+ starts only explicit service intents; the package makes it one
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", schedule.getTitle());//日程提醒标题
        String date;
        if (schedule.getAllDayEvent() == 1) {
            date = DateUtil.toFriendlyDate(schedule.getStartDate().substring(0, 10));
        } else {
            date = DateUtil.toFriendlyDate(schedule.getStartDate().substring(0, 10))
                    + " " + schedule.getStartDate().substring(11);
        }

        intent.putExtra("message", date);//日程提醒内容

        //闹钟的唯一ID
        PendingIntent pendingIntent = PendingIntent.getService(context, schedule.getScheduleId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (isAdd) {
            // Reminder times that have already passed are skipped without any alarm being set.
            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);//设置提醒
            }
        } else {
            manager.cancel(pendingIntent);//取消提醒
        }
    }
    /**
     * 将时间字符串拆分成年月日时分
     */
    private static int[] getTimePart(String FULLTIME) {
        // Reads digits at fixed offsets of text shaped like yyyy-MM-dd HH:mm; input shorter than
        // 16 characters throws StringIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        int[] time = new int[5];
        time[0] = Integer.parseInt(FULLTIME.substring(0, 4));//年
        time[1] = Integer.parseInt(FULLTIME.substring(5, 7));//月
        time[2] = Integer.parseInt(FULLTIME.substring(8, 10));//日
        time[3] = Integer.parseInt(FULLTIME.substring(11, 13));//时
        time[4] = Integer.parseInt(FULLTIME.substring(14, 16));//分
        return time;
    }
}
