/*
 * Reads the type extra from the intent and passes it with the context to MyNotification.notify. An
 * intent without the extra falls back to NOTIFICATION_TWO_MINUTES.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that GamificationConversationFragment sets; puts the notification of the
 * type the alarm's intent carries into the notification bar.
 */
public class GamificationNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyNotification.notify(context, intent.getIntExtra(MyNotification.NOTIFICATION_TYPE, MyNotification.NOTIFICATION_TWO_MINUTES));
    }
}
