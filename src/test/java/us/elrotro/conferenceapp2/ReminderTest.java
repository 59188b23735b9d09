/*
 * Checks the life of a favourite's reminder against Robolectric's shadow AlarmManager. Starring an
 * event through star schedules an alarm 15 minutes before its start; firing that alarm posts a
 * notification whose intent opens the event's details; starring again removes the alarm.
 * startsReminded turns the scheduled alarms back into sorted event starts, so whole sets can be
 * compared after each change. A reboot is played by cancelling every alarm and broadcasting
 * BOOT_COMPLETED. All steps share one app, one server and one alarm list, so each assertion
 * depends on all the starring done before it.
 */
package us.elrotro.conferenceapp2;

import android.app.ActionBar;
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

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.module.Screens.back;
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
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager alarms = shadowOf(alarmManager);

            star(app, 0, "Opening keynote");
            // Exactly one alarm right after the first star shows that the reminder is set when the
            // favourite is added.
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(REMINDER_AT, alarms.peekNextScheduledAlarm().getTriggerAtMs());
            star(app, 0, "Kernels in the cloud");
            star(app, 0, "Workshop: packaging");

            // The alarm rings while the app is in the background on another screen; the
            // reminder's tap opens the event.
            AppTestSupport.openMenuRow(app.get(), "Speakers", SpeakersListFragment.class);
            app.pause();
            // fireAlarm runs the alarm's pending operation directly. The pause just before leaves
            // the app in the background on the Speakers screen, not on the event.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            waitUntil(() -> !shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
            List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            assertTrue(shadowOf(shown.get(0)).getContentText().toString().startsWith("Opening keynote"));
            Intent reminder = shadowOf(shown.get(0).contentIntent).getSavedIntent();
            // new Intent(reminder) gives each delivery its own copy. Whatever the activity does to
            // the intent it receives, reminder stays unchanged for the second delivery below.
            app.newIntent(new Intent(reminder)).resume();
            waitUntil(() -> screen(app) instanceof EventDetailsFragment && texts().contains("Opening keynote"));
            back(app.get());

            // The reminder's tap while another event's details are open shows the reminded event.
            AppTestSupport.openMenuRow(app.get(), "Agenda", EventsListFragment.class);
            tapRow("Kernels in the cloud");
            waitUntil(() -> screen(app) instanceof EventDetailsFragment && texts().contains("Kernels in the cloud"));
            app.pause();
            // The same reminder, delivered while another event's details are shown, must replace
            // them with the reminded event.
            app.newIntent(new Intent(reminder)).resume();
            waitUntil(() -> screen(app) instanceof EventDetailsFragment && texts().contains("Opening keynote"));
            back(app.get());

            // Each reminder keeps its alarm when another one has rung or has been removed.
            star(app, 1, "Observability for small teams");
            // The keynote's alarm has rung and is gone from the schedule. The three remaining
            // starts come from the two other day-0 favourites and the new day-1 one, sorted by
            // time.
            assertEquals(Arrays.asList(1907483400000L, 1907492400000L, 1907566200000L), startsReminded(alarms));
            // star toggles, so a second star on this event removes it. 1907483400000 then drops
            // out of the list, and the closing keynote's start, 1907571600000, joins after the
            // next call.
            star(app, 0, "Kernels in the cloud");
            star(app, 1, "Closing keynote");
            assertEquals(Arrays.asList(1907492400000L, 1907566200000L, 1907571600000L), startsReminded(alarms));

            // A reboot clears the alarms; the boot sets again the rung favourite's and those still to
            // come.
            alarms.getScheduledAlarms().forEach(alarm -> alarmManager.cancel(alarm.operation));
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            waitUntil(() -> !alarms.getScheduledAlarms().isEmpty());
            // The boot sets back the rung keynote's reminder (1907478000000) beside the three
            // still to come, four in all.
            assertEquals(Arrays.asList(1907478000000L, 1907492400000L, 1907566200000L, 1907571600000L), startsReminded(alarms));

            // Removing the favourite cancels its reminder.
            star(app, 0, "Opening keynote");
            assertEquals(Arrays.asList(1907492400000L, 1907566200000L, 1907571600000L), startsReminded(alarms));
        }
    }

    /** Opens the event from the agenda's day (0: the first), taps its star and goes back. */
    private static void star(ActivityController<MainFragmentActivity> app, int day, String name) {
        AppTestSupport.openMenuRow(app.get(), "Agenda", EventsListFragment.class);
        // Waits for list navigation, the mode in which the day index given next selects an agenda
        // day.
        waitUntil(() -> app.get().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST);
        app.get().getActionBar().setSelectedNavigationItem(day);
        tapRow(name);
        waitUntil(() -> screen(app) instanceof EventDetailsFragment && texts().contains(name));
        // Each call flips the favourite, so the same helper both adds and removes a reminder.
        tapFavourite(app.get());
        back(app.get());
    }

    /** The starts of the events whose reminders are set, 15 minutes after each alarm. */
    private static List<Long> startsReminded(ShadowAlarmManager alarms) {
        // Adds the 900000 ms lead back to each trigger and sorts the results, so the order in
        // which alarms were scheduled does not matter. For example, a trigger of 1907477100000
        // becomes 1907478000000.
        return alarms.getScheduledAlarms().stream().map(alarm -> alarm.getTriggerAtMs() + 15 * 60 * 1000).sorted().collect(Collectors.toList());
    }

    private static Object screen(ActivityController<MainFragmentActivity> app) {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
