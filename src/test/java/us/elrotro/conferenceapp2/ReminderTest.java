package us.elrotro.conferenceapp2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.module.Screens.tapFavourite;
import static us.elrotro.conferenceapp2.module.Screens.tapRow;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /** The opening keynote's start, less the 15 minutes of a favourite's reminder. */
    private static final long REMINDER_AT = 1907478000L * 1000 - 15 * 60 * 1000;

    @Test
    public void aFavouritesReminderRingsOpensItsEventAndIsSetAgainAfterARebootUntilRemoved() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            Context context = RuntimeEnvironment.getApplication();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

            tapRow("Opening keynote");
            waitUntil(() -> screen(app) instanceof EventDetailsFragment);
            tapFavourite(app.get());
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(REMINDER_AT, alarms.peekNextScheduledAlarm().getTriggerAtMs());

            // The alarm rings while the app is in the background on another screen; the
            // reminder's tap opens the event.
            AppTestSupport.openMenuRow(app.get(), "Speakers", SpeakersListFragment.class);
            app.pause();
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            waitUntil(() -> !shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
            List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            assertTrue(shadowOf(shown.get(0)).getContentText().toString().startsWith("Opening keynote"));
            app.newIntent(shadowOf(shown.get(0).contentIntent).getSavedIntent()).resume();
            waitUntil(() -> screen(app) instanceof EventDetailsFragment && texts().contains("Opening keynote"));

            // A reboot clears the alarms; the boot sets the favourite's again.
            ShadowAlarmManager.reset();
            context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            waitUntil(() -> alarms.getScheduledAlarms().size() == 1);
            assertEquals(REMINDER_AT, alarms.peekNextScheduledAlarm().getTriggerAtMs());

            // Removing the favourite cancels its reminder.
            tapFavourite(app.get());
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        }
    }

    private static Object screen(ActivityController<MainFragmentActivity> app) {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
