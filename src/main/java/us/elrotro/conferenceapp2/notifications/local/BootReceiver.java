package us.elrotro.conferenceapp2.notifications.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.events.EventModel;

/**
 *  Schedules reminder alarms for favourite events that have not started yet,
 *  using the stored reminder data or a default of 15 minutes before the start.
 */


public class BootReceiver extends BroadcastReceiver {

    /**
     * Runs on boot because alarms scheduled with AlarmManager are cleared when the device
     * restarts.
     */
    @Override
    public void onReceive(Context context,Intent intent) {

        // Both singletons must exist before favourites are read and before getInstance is called
        // below.
        Database.initialize(context);
        LocalNotificationManager.initialize(context);

        List<EventModel> models = MainUserModel.getInstance().getFavourites();

        for (EventModel eventModel : models) {
            // Event start is in Unix seconds, so current time is divided by 1000; events already
            // started get no alarm.
            if(System.currentTimeMillis()/1000 < Long.parseLong(eventModel.getStart())) {

                SharedPrefManager prefManager = SharedPrefManager.getInstance();

                long notificationTime;
                long minutes;
                // Stored value is "notifyTimeMillis;minutes;counter", as written by
                // addNotification.
                if (!prefManager.getString("event_reminder_" + eventModel.getId(), "").equals("")) {
                    notificationTime = Long.parseLong(prefManager.getString("event_reminder_" + eventModel.getId(), "").split(";")[0]);
                    minutes = Long.parseLong(prefManager.getString("event_reminder_" + eventModel.getId(), "").split(";")[1]);
                } else {
                    String start = eventModel.getStart();

                    Calendar calendar = GregorianCalendar.getInstance();
                    // Default is 15 minutes before start, in milliseconds: start 1700000000 s
                    // gives 1700000000000 - 900000 = 1699999100000.
                    calendar.setTimeInMillis(Long.parseLong(start) * 1000 - (15 * 60L * 1000L));

                    notificationTime = calendar.getTimeInMillis();
                    minutes = 15;
                }

                // addNotification does nothing while the event has a stored reminder, so the entry
                // read above is dropped first and its alarm set again.
                prefManager.remove("event_reminder_" + eventModel.getId());
                LocalNotificationManager.getInstance().addNotification(eventModel, notificationTime, minutes);
            }
        }
    }
}
