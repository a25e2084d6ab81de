/*
 * Posts one notification each time it is started, then stops. The "title" and "message" extras of
 * the start intent become the notification's title and formatted body, and tapping the
 * notification opens MainActivity. Nothing can bind to it, so it is driven only by start calls.
 */
package cn.j0.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import cn.j0.task.ui.activity.MainActivity;

/**
 * 定时启动闹铃程序
 */
public class AlarmService extends Service {

    private NotificationManager manager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("message");
        //获取Notification Manager
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //为指定的pendingIntent添加触发事件
        Intent intent1 = new Intent(this, MainActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across alarms and
        // updates its contents instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        //为notification设置标题和内容
        //为了兼容低版本的notification，使用NotificationCompat
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
        builder.setContentTitle(title)
                .setContentText(String.format(getString(R.string.alarm_start_text),text))
                .setSmallIcon(R.drawable.ic_launcher_j0task)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // With the fixed id 1, a later alarm replaces the notification already shown rather than
        // adding a second one.
        manager.notify(1,builder.build());

        // The service ends as soon as the notification is posted.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
