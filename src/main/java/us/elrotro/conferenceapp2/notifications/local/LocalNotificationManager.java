/*
 * Keeps at most one reminder alarm per event and stores its state in shared preferences. The key
 * "event_reminder_<event id>" holds "time;minutes;counter", and "event_reminder_counter" holds a
 * running counter. addNotification raises the counter, sets an AlarmManager alarm whose request
 * code is the new counter value and stores the entry. deleteNotification reads that counter back
 * through findByValue, cancels the alarm and removes the entry. initialize must run before
 * getInstance.
 */
package us.elrotro.conferenceapp2.notifications.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.meetingapplication.play.R;

import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.utils.DateUtils;

/**
 *  IMPORTANT
 *
 *  This class is in charge of all bussines logic for local notifications.
 *
 *  Implements methods:
 *  - add notification and programmed alarm.
 *  - delete notification and programmed alarm.
 *  - save into Shared Preferences the data for notifications.
 *  - check if exists a notification.
 *
 */

public class LocalNotificationManager {

    /**
     * Set only by initialize and kept for the life of the process, together with the first Context
     * it was given.
     */
    private static LocalNotificationManager instance;
    private Context context;
    private SharedPrefManager prefManager;

    private LocalNotificationManager(Context context) {
        this.context = context;
        new AlarmBroadcastReceiver();
        this.prefManager = SharedPrefManager.getInstance();
    }

    /**
     * Returns true only when this call created the instance; later calls keep the first context
     * and return false.
     */
    public static Boolean initialize(@NonNull Context context) throws NullPointerException {
        if(context == null) {
            throw new NullPointerException("Context cannot be null.");
        }

        if(instance == null) {
            instance = new LocalNotificationManager(context);

            return true;
        }

        return false;
    }

    public static LocalNotificationManager getInstance() throws NullPointerException {
        if(instance == null) {
            throw new NullPointerException("Database instance is null.");
        }

        return instance;
    }

    /**
     * Any stored entry makes this true, because its counter field is at least 1.
     */
    public Boolean isNotification (@NonNull EventModel eventModel) {
        return (this.findByValue(eventModel) >= 0);
    }

    /**
     * Returns the new counter value, or 0 when the event already has an entry, in which case no
     * alarm is set. The counter is raised before setTimer because setTimer reads it as the request
     * code. Example: counter 4 becomes 5, the alarm uses request code 5, and the entry is stored
     * as "T;15;5".
     */
    public int addNotification (@NonNull EventModel eventModel, long notifyWhenTime, long minutes) {
        if(!this.isNotification(eventModel)) {
            this.updateNotificationCounter(1); //+1 the notification counter.
            this.setTimer(eventModel, notifyWhenTime, minutes);
            this.prefManager.set("event_reminder_" + eventModel.getId(), String.valueOf(notifyWhenTime) + ";" + String.valueOf(minutes) + ";" + this.getNotificationCounter());

            return this.getNotificationCounter();
        }

        return 0;
    }

    public int findByValue (@NonNull EventModel eventModel) {
        String timeReminderValue = this.prefManager.getString("event_reminder_" + eventModel.getId(), null);
        if(timeReminderValue != null) {
            // The entry's third field is the alarm's request code.
            return Integer.parseInt(timeReminderValue.split(";")[2]);
        }

        return -1;
    }

    public Boolean deleteNotification (@NonNull EventModel eventModel) {
        if(this.isNotification(eventModel)) {

            int position = this.findByValue(eventModel);
            this.deleteTimer(position);
            this.prefManager.remove("event_reminder_" + eventModel.getId());

            return true;
        }

        return false;
    }

    /**
     * Returns 0 when the key has never been written, so the first reminder gets 1.
     */
    private int getNotificationCounter () {
        return prefManager.getInt("event_reminder_counter", 0);
    }

    private void updateNotificationCounter (int newCounterValue) {
        int counter = this.getNotificationCounter();

        this.prefManager.set("event_reminder_counter", counter+newCounterValue);
    }

    private void setTimer(EventModel eventModel, long notifyWhenTime, long minutes) {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        String content;

        // A minutes value of 0 selects the text without a number; otherwise minutes fills the
        // resource's format argument.
        if (minutes != 0) {
            content = String.format(context.getString(R.string.events_notification_event), minutes).toString();
        } else {
            content = context.getString(R.string.events_notification_event_no_minutes);
        }

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("id", this.getNotificationCounter());
        intent.putExtra("title", content);
        intent.putExtra("content", eventModel.getName() + " - " + DateUtils.longToDateString(context, eventModel.getStart(),"HH:mm"));
        intent.putExtra("event_id", eventModel.getId());
        // These extras are what AlarmBroadcastReceiver reads; module_action becomes the route the
        // app opens on tap.
        intent.putExtra("module_action", "timetables/" + eventModel.getModuleId());

        PendingIntent pendingIntent=PendingIntent.getBroadcast(context, this.getNotificationCounter(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // API 23+ uses setExactAndAllowWhileIdle so the alarm can fire during Doze, and API 19–22
        // uses setExact because set may be deferred there. RTC_WAKEUP reads notifyWhenTime as
        // wall-clock milliseconds and wakes the device.
        if (Build.VERSION.SDK_INT>=23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notifyWhenTime, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT>=19 && Build.VERSION.SDK_INT<23) {
            am.setExact(AlarmManager.RTC_WAKEUP, notifyWhenTime, pendingIntent);
        }
        else {
            am.set(AlarmManager.RTC_WAKEUP, notifyWhenTime, pendingIntent);
        }
    }

    private void deleteTimer(int id) {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

        // PendingIntent matching ignores extras, so an intent with the same receiver and request
        // code matches the one built in setTimer.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context, id, intent, 0);

        am.cancel(pendingIntent);
    }

}
