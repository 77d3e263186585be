/*
 * Posts an auto-cancelling notification with the default notification sound; tapping it opens
 * activityClass with the ticker text in the "message" extra. Calling again with the same id
 * replaces the earlier notification, because NotificationManager.notify keys on id.
 */
package com.jalbenia.im.core.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

public class NotificationUtils {
    public static void showNotification(Context context, Class<? extends Activity> activityClass, String contextTitle, String ticker,
                                        @DrawableRes int smallIcon, int id) {

        Intent intent = new Intent(context, activityClass);
        intent.putExtra("message", ticker);
        // If the activity is already in the task, the activities above it are finished rather than
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using the notification id as request code gives each notification its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the "message" extra for a reused id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The system's default notification sound URI, which can be null if none is set.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(contextTitle)
                        .setContentText(ticker)
                        .setAutoCancel(true)
                        .setSound(uri)
                        .setContentIntent(pendingIntent);


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(id, mBuilder.build());
    }
}
