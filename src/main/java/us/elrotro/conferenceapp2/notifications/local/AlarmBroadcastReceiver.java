/*
 * Turns a fired reminder alarm into a status-bar notification. onReceive holds a partial wake lock
 * while createNotification reads the extras set by LocalNotificationManager.setTimer, builds a tap
 * intent for MainFragmentActivity and makes sure the channel exists on Android 8+. It then posts
 * the notification and removes the event's stored reminder entry.
 */
package us.elrotro.conferenceapp2.notifications.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;

/**
 *  Shows the event reminder notification when an alarm scheduled by
 *  LocalNotificationManager fires.
 */

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every reminder on Android 8+ is posted to this single channel, which is created the first
     * time it is needed.
     */
    private String _channelId = "Reminder";
    /**
     * This value is the channel's name argument, so it is the label users see in the app's
     * notification settings.
     */
    private String _channelDescription = "Event alarms";
    /**
     * nm and builder are reassigned on every createNotification call, so nothing carries over
     * between broadcasts.
     */
    NotificationManager nm;
    NotificationCompat.Builder builder;

    @Override
    public void onReceive(Context context,Intent intent) {

        // A partial wake lock keeps the CPU running, but not the screen, while the notification is
        // built.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,AlarmBroadcastReceiver.class.getCanonicalName());

        wakeLock.acquire();

        this.createNotification(context,intent);

        wakeLock.release();
    }

    private void createNotification(Context context,Intent intent) {

        // id falls back to 0 when the extra is absent. It is both the tap PendingIntent's request
        // code and the notification id. Reminders with different ids show separately, and a
        // repeated id replaces the earlier notification.
        int id = intent.getIntExtra("id",0);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String eventId = intent.getStringExtra("event_id");
        String moduleAction = intent.getStringExtra("module_action");

        intent.removeExtra("id");
        intent.removeExtra("title");
        intent.removeExtra("content");
        intent.removeExtra("event_id");
        intent.removeExtra("module_action");

        /*when someone click in notifications bar the following is launched*/
        Intent mainIntent = new Intent(context,MainFragmentActivity.class);
        // The activity receives the module route as its action (code 24) together with the event
        // id, to open the matching event.
        mainIntent.putExtra("action", moduleAction);
        mainIntent.putExtra("event_id", eventId);
        mainIntent.putExtra("module_action", moduleAction);
        // NEW_TASK is needed because the activity is started from outside an activity context.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so a tap
        // always carries this reminder's event_id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,id,mainIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        /*notification*/
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && nm.getNotificationChannel(_channelId) == null) {
            NotificationChannel mChannel = new NotificationChannel(_channelId,_channelDescription, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);

            nm.createNotificationChannel(mChannel);
        }

        // On Android 8+ the builder must be given the channel id for the notification to be shown.
        // Older versions use the channel-less constructor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context,_channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // setAutoCancel removes the notification once tapped, and DEFAULT_ALL asks for the default
        // sound, vibration and lights.
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.droid_notification)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(content);

        nm.notify(id, builder.build());

        SharedPrefManager prefManager = SharedPrefManager.getInstance();
        // Drops the stored reminder so the event can be scheduled again; the counter is left as it
        // is, so a live reminder's request code is never given out again.
        prefManager.remove("event_reminder_"+eventId);
    }
}
