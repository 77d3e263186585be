/*
 * Broadcast receiver that turns push broadcasts into app behaviour. A custom message broadcast is
 * shown as a local notification on a high-importance channel. Tapping that notification sends a
 * private click action back to this same receiver, which then opens the web activity on the
 * message list page, just as the push library's own notification-opened action does. On Android
 * 8.0 and later the channel is set up before each post, and if the user has blocked it the system
 * channel settings screen opens with a toast.
 */
package com.jalbenia.yixian.wisdomtravel.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Reassigned on every showNotification call, so it holds nothing across broadcasts.
     */
    private NotificationManager nm;
    private static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are read only in the custom message branch, where the text is looked up under the
        // push library's message key.
        Bundle bundle = intent.getExtras();
        // Comparing with the constant first means a broadcast with no action falls through every
        // branch instead of throwing.
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // Starting an activity from a receiver context needs NEW_TASK, and CLEAR_TOP reuses an
            // existing WebActivity in the task by removing the activities above it.
            Intent i = new Intent(context, WebActivity.class);
            i.putExtra("url", "https://ly.travel.example/#/messageList");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  //关键的一句，将新的activity置为栈顶
            context.startActivity(i);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
//            接收自定义消息
            showNotification(context, bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("com.jpush.message.click".equals(intent.getAction())) {
// 点击通知栏消息后执⾏的操作
            Intent i = new Intent(context, WebActivity.class);
            // Same target page and flags as the opened branch, so a tap on the locally built
            // notification and a tap on a push-shown one land in the same place.
            i.putExtra("url", "https://ly.travel.example/#/messageList");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  //关键的一句，将新的activity置为栈顶
            context.startActivity(i);
            if (android.os.Build.VERSION.SDK_INT >= 26) {
            }
        }
    }

    private void showNotification(Context context, String message) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 the channel must exist before notify or the notification is not shown;
        // earlier versions ignore the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createNotificationChannel(context,nm);
        }
        NotificationCompat.Builder normalBuilder = createNotificationCompatBuilder(context, message);
        // A fixed id means each new message replaces the previous notification instead of stacking
        // beside it.
        nm.notify(0x0000, normalBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context, NotificationManager notificationManager) {
        NotificationChannel mChannel = null;
        // This id must match the channel id passed to the builder in
        // createNotificationCompatBuilder.
        mChannel = new NotificationChannel("1355", "易县旅游", NotificationManager.IMPORTANCE_HIGH);

        NotificationChannel registered = notificationManager.getNotificationChannel("1355");
        // Importance is read from an already registered channel because the user may have changed
        // it there; a fresh channel reports the high level it was built with.
        int importanceNum = registered != null ? registered.getImportance() : mChannel.getImportance();
        // Zero is IMPORTANCE_NONE, meaning the user blocked the channel, and recreating it cannot
        // raise that, so the user is sent to the settings screen.
        if (importanceNum == 0) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.jalbenia.yixian.wisdomtravel");
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel.getId());
            context.startActivity(intent);       //跳转到系统的应用通知设置界面
            Toast.makeText(context, "需要手动打开通知", Toast.LENGTH_SHORT).show();
        }

        mChannel.enableLights(true);
        mChannel.enableVibration(true);

        mChannel.setLightColor(0xFFFF0000);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//在锁屏上可见

        mChannel.setShowBadge(true);
        mChannel.setBypassDnd(true);//是否绕过，请勿打扰”模式，创建通知渠道时使用
        mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);//通知级别
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400});//震动的模式

        // For an id that is already registered, this call keeps the user's settings, so the light,
        // vibration and bypass options apply only when the channel is first created.
        notificationManager.createNotificationChannel(mChannel);
    }


    @NonNull
    private NotificationCompat.Builder createNotificationCompatBuilder(Context context, String message) {
        Intent it = new Intent(context, JPushReceiver.class);
        it.setAction("com.jpush.message.click");
        // The fixed request code with FLAG_UPDATE_CURRENT keeps one pending broadcast, aimed
        // explicitly at this receiver, whose content is refreshed on each build.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0x0001, it, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder normalBuilder = new NotificationCompat.Builder(context, "1355");
        normalBuilder.setContentIntent(pi);
        normalBuilder.setSmallIcon(R.mipmap.logo);
        normalBuilder.setTicker("易县旅游有新消息了");
        normalBuilder.setContentText(message);
        normalBuilder.setContentIntent(pi);
//显示通知时间
        normalBuilder.setWhen(System.currentTimeMillis());
//设置点击后取消Notification
        normalBuilder.setAutoCancel(true);
//setDefaults()：使用当前的用户默认设置添加声音、闪灯和振动效果
//振动需要申请权限 android.Manifest.permission.VIBRATE
        normalBuilder.setDefaults(Notification.DEFAULT_ALL);
        // Pre-8.0 devices use this priority for heads-up display; on 8.0 and later the channel
        // importance decides instead.
        normalBuilder.setPriority(Notification.PRIORITY_MAX);
        return normalBuilder;
    }
}
