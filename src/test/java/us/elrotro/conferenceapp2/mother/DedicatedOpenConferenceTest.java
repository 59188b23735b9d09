/*
 * Covers what follows the mother list: opening a conference, the saved choice that makes later
 * starts skip the list, pushes routed to the saved conference, invitation dates held within that
 * conference's days, and starts while the server does not answer. Each test gets its own
 * ConferenceServer, and setAnswering switches its replies off and on. openFromTheList is the
 * shared first step: it returns the Intent the tap started. Tests either inspect that Intent or
 * pass it to Robolectric.buildActivity to start MainFragmentActivity. Preferences written by the
 * tap carry over to the next MotherActivity within the same test.
 */
package us.elrotro.conferenceapp2.mother;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.Taps;
import us.elrotro.conferenceapp2.configuration.NoConfigurationScreen;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.Screens;
import us.elrotro.conferenceapp2.module.appointments.AppointmentsFragment;
import us.elrotro.conferenceapp2.module.appointments.NewInvitationFragment;
import us.elrotro.conferenceapp2.module.login.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** The dedicated mother build: a conference opened from the list, the next starts, and a start with the server out of reach. */
@RunWith(RobolectricTestRunner.class)
public class DedicatedOpenConferenceTest {

    private ConferenceServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void aTappedConferenceOpensIsSavedAndTheNextStartGoesStraightToIt() {
        Intent opened = openFromTheList("Open Source Summit 2030");
        assertEquals(MainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // The id sent to the conference activity equals the pref_conf_id saved below; 0 is only
        // getIntExtra's default for a missing extra.
        assertEquals(1, opened.getIntExtra("extra_app_id", 0));
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        assertEquals(1, prefs.getInt("pref_conf_id", -1));
        assertEquals("Open Source Summit 2030", prefs.getString("pref_conf_name", ""));
        assertEquals("12-13 June 2030", prefs.getString("pref_conf_date", ""));
        // Start and end are saved in seconds; the invitation test expects these same values times
        // 1000 as the date picker's bounds.
        assertEquals(1907445600L, prefs.getLong("pref_conf_start_timestamp", 0L));
        assertEquals(1907596800L, prefs.getLong("pref_conf_end_timestamp", 0L));

        // The saved Intent itself starts the conference, as the launcher would.
        MainFragmentActivity conference = Robolectric.buildActivity(MainFragmentActivity.class, opened).setup().get();
        waitUntil(() -> !SplashScreen.getInstance().isShowing());
        assertEquals(1, Constant.getAPP_ID());
        // The conference's configuration is fetched exactly once and answered with HTTP 200.
        assertEquals(Collections.singletonList(200), server.configurationAnswers());
        // The configuration is stored under the app id as a string, "1".
        assertEquals("Open Source Summit 2030", ConfigModel.getByAppId("1").getName());
        assertTrue(texts().contains("Opening keynote"));
        assertFalse(conference.isFinishing());

        // A new launcher start finds the saved conference, forwards to it at once and finishes
        // without showing the list; with no push involved, no action extra is added.
        MotherActivity next = Robolectric.buildActivity(MotherActivity.class).setup().get();
        Intent straight = shadowOf(next).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), straight.getComponent().getClassName());
        assertEquals(1, straight.getIntExtra("extra_app_id", 0));
        assertNull(straight.getStringExtra("action"));
        assertTrue(next.isFinishing());
    }

    @Test
    public void aPushOpensTheSavedConferenceWithItsAction() {
        openFromTheList("Open Source Summit 2030");

        // a push tapped while the app is closed starts the launcher with the push's data
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("action", "sf/x/15");
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class, push).setup().get();
        Intent opened = shadowOf(mother).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("extra_app_id", 0));
        assertEquals("sf/x/15", opened.getStringExtra("action"));
        // After forwarding, the action extra is gone from the launcher's own intent, so only the
        // forwarded intent still carries it.
        assertFalse(mother.getIntent().hasExtra("action"));
        assertTrue(mother.isFinishing());
    }

    @Test
    public void anInvitationsDateIsKeptWithinTheOpenedConferencesDays() {
        server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        server.accounts().addAccount("bruno@summit.example", "secret-2", "Bruno Silva");
        // The accounts have to exist before the conference starts, because Ada signs in and Bruno
        // is picked as the invitee.
        MainFragmentActivity conference = Robolectric.buildActivity(MainFragmentActivity.class, openFromTheList("Open Source Summit 2030")).setup().get();
        waitUntil(() -> !SplashScreen.getInstance().isShowing());
        SignIn.asUser(conference, "ada@summit.example", "secret-1");
        AppointmentsFragment appointments = AppTestSupport.openMenuRow(conference, "Meetings", AppointmentsFragment.class);
        waitUntil(() -> appointments.getView().findViewById(R.id.appointments_meetings_fab) != null);
        appointments.getView().findViewById(R.id.appointments_meetings_fab).performClick();
        Screens.tapRow("Bruno Silva");
        NewInvitationFragment invitation = Taps.waitForScreen(conference, NewInvitationFragment.class);
        long now = SystemClock.uptimeMillis();
        // The date field is driven by a raw ACTION_UP touch event rather than performClick; that
        // opens the DatePickerDialog, which ShadowDialog then returns.
        invitation.getView().findViewById(R.id.invitation_date).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePicker date = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();

        // The bounds are the saved seconds times 1000: 1907445600 s becomes 1907445600000 ms for
        // the minimum, and likewise the end timestamp for the maximum.
        assertEquals(1907445600000L, date.getMinDate());
        assertEquals(1907596800000L, date.getMaxDate());
        // July 1 is past the maximum, so the picker clamps back into June; May 1 below is before
        // the minimum and is also pulled to June.
        date.updateDate(2030, Calendar.JULY, 1);
        assertEquals(Calendar.JUNE, date.getMonth());
        date.updateDate(2030, Calendar.MAY, 1);
        assertEquals(Calendar.JUNE, date.getMonth());
    }

    @Test
    public void outOfReachAtTheStartTheListComesOnATapOnceTheServerAnswers() {
        // The server stops answering before the launcher starts, so the configuration download
        // fails and the no-configuration screen is shown.
        server.setAnswering(false);
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
        waitUntil(() -> NoConfigurationScreen.getInstance().isShowing());
        server.setAnswering(true);
        // Tapping the message retries; by now the server answers again, so the list arrives and
        // the screen closes.
        AppTestSupport.find(mother.getString(R.string.configuration_no_configuration_msg)).performClick();
        ListView list = mother.findViewById(R.id.conference_list);
        waitUntil(() -> MotherScreen.rows(list).equals(Arrays.asList("Demo Day", "Open Source Summit 2030")));
        assertFalse(NoConfigurationScreen.getInstance().isShowing());
    }

    @Test
    public void outOfReachAtTheStartBackOnTheSplashOrTheNoConfigurationScreenLeaves() {
        server.setAnswering(false);
        // Only create() is run, so the splash is still up while the failing download is in
        // progress; pressing back on that dialog must finish the activity.
        MotherActivity downloading = Robolectric.buildActivity(MotherActivity.class).create().get();
        ShadowDialog.getLatestDialog().onBackPressed(); // the splash, before the download's end
        waitUntil(downloading::isFinishing);
        // The second launcher is fully set up, reaches the no-configuration screen, and back there
        // finishes it too.
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
        waitUntil(() -> NoConfigurationScreen.getInstance().isShowing());
        ShadowDialog.getLatestDialog().onBackPressed();
        waitUntil(mother::isFinishing);
    }

    /** Starts the mother, taps the conference of this name and returns what that started. */
    private Intent openFromTheList(String name) {
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
        waitUntil(() -> !SplashScreen.getInstance().isShowing());
        ListView list = mother.findViewById(R.id.conference_list);
        int position = 0;
        // Header rows hold no ConferenceObject and are skipped; the name must exist, or the loop
        // runs past the adapter's last item.
        while (!(list.getItemAtPosition(position) instanceof ConferenceObject)
                || !((ConferenceObject) list.getItemAtPosition(position)).getName().equals(name)) {
            position++;
        }
        // Using the position as the child index holds only while the list is unscrolled, which the
        // tall-enough list keeps true here.
        list.performItemClick(list.getChildAt(position), position, position);
        // Choosing a conference finishes the launcher at once, so the Intent it started is the
        // only way on.
        assertTrue(mother.isFinishing());
        return shadowOf(mother).getNextStartedActivity();
    }
}
