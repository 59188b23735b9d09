/*
 * Posts and removes a single gamification notification that opens MainFragmentActivity when
 * tapped. notify takes its text from string resources for the known type and makes sure a
 * notification channel exists on Android O and newer. It posts under a fixed tag and id, so each
 * new post replaces the previous one and cancel removes it.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.MainFragmentActivity;

public class MyNotification {
    public static final int NOTIFICATION_TWO_MINUTES = 2;

    public static final String NOTIFICATION_TYPE = "notificationType";
    /**
     * Kept between calls: a type other than NOTIFICATION_TWO_MINUTES reuses the title and text
     * from the previous call, or null before any call.
     */
    private static String title;
    private static String text;

    /**
     * Put the notification into the notification bar
     */
    public static void notify(final Context context, Integer type) {

        Resources res = context.getResources();
        final Intent intent = new Intent(context, MainFragmentActivity.class);
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP with SINGLE_TOP
        // delivers the intent to a running instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // Compares the Integer with the autoboxed constant; a null type throws here.
        if (type.equals(NOTIFICATION_TWO_MINUTES)) {
            title = res.getString(R.string.gamification_notyfi_title);
            text = res.getString(R.string.gamification_notyfi_body);
            intent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_TWO_MINUTES);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        String channel = "Notification";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel);
            // Channel settings are fixed once the channel exists, so high importance and vibration
            // apply only from the first call on a device.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channel, "general", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.droid_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(title)
                .setContentIntent(
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setAutoCancel(true);
        // The tag and id must match the pair used in cancel.
        notificationManager.notify(MyNotification.class.getCanonicalName(), 0, builder.build());
    }

    /**
     * Remove the notification from the notification bar
     */
    public static void cancel(final Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MyNotification.class.getCanonicalName(), 0);
    }
}
