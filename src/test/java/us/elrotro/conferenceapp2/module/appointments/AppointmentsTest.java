/*
 * Drives the meetings screen of a signed-in app through a chain of tests that share one server,
 * its two accounts and the appointments stored on it. The @Before step creates the server, the
 * accounts and one invitation from bruno to ada only on its first run, then signs in again and
 * opens the Meetings menu row for every test. Because the tests run in name order, each one starts
 * from the server state the earlier ones left. The appointment indexes and row counts the tests
 * expect depend on that order. The private helpers wait for views and dialogs to appear before
 * touching them.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;

import static org.junit.Assert.assertEquals;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** One server for the class, a run of the program that goes on from test to test, in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppointmentsTest {

    private static ConferenceServer server;
    /**
     * Account ids returned by addAccount; the tests compare them with the source_user_id and
     * target_user_id strings the server stores.
     */
    private static String ada;
    private static String bruno;
    private MainFragmentActivity activity;
    private AppointmentsFragment appointments;

    @Before
    public void openTheAppointments() throws Exception {
        // The null check makes the seeding run once per class, so the invitation added here is
        // appointment 0, which the b test accepts and the d test cancels.
        if (server == null) {
            server = AppTestSupport.startServer();
            ada = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            bruno = server.accounts().addAccount("bruno@summit.example", "secret-2", "Bruno Silva");
            server.appointments.invite(bruno, ada, "25", "Partner lounge", 1907490000L, "Coffee after the keynote?");
        }
        // A fresh signed-in activity per test, so each test begins on the meetings screen wherever
        // the previous one ended.
        activity = SignIn.startSignedIn("ada@summit.example", "secret-1").get();
        appointments = AppTestSupport.openMenuRow(activity, "Meetings", AppointmentsFragment.class);
    }

    @After
    public void letTheLastStepsWorkComeBack() {
        AppTestSupport.waitForTheAppsWork();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * The fragment now in the content frame, i.e. the screen the app shows; the tests poll it to
     * see navigation happen.
     */
    private Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Sends a down event and then an up event at the view's point (1,1) with one timestamp, so
     * handlers that react to touch events see a whole press, which performClick would not deliver.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Waits until the newest dialog is both of the asked type and showing, then returns it; while
     * a dialog of another type is on top, it keeps waiting.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Looks the list up again on each call because the tab's view is created after a tab switch;
     * the g test relies on this to notice a newly built list.
     */
    private ListView list(int id) {
        waitUntil(() -> appointments.getView().findViewById(id) != null);
        return appointments.getView().findViewById(id);
    }

    /**
     * Returns the first adapter position whose AppointmentModel has this message, so the message
     * must be among the list's items; with items "Coffee after the keynote?" and "Dinner at
     * eight?", asking for the second gives 1.
     */
    private static int row(ListView list, String message) {
        int row = 0;
        while (!((AppointmentModel) list.getItemAtPosition(row)).getMessage().equals(message)) {
            row++;
        }
        return row;
    }

    /** Picks this day of June 2030 and this time in the form's pickers, types the message and sends the form. */
    private static void send(View form, int day, int hour, int minute, String message) {
        tap(form.findViewById(R.id.invitation_date));
        DatePickerDialog date = shown(DatePickerDialog.class);
        // Only the day varies; year and month are fixed, and the month is Calendar's zero-based
        // constant.
        date.updateDate(2030, Calendar.JUNE, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each picker is confirmed and gone before the next field is touched, so the picked date
        // is in the form before the time picker opens.
        waitUntil(() -> !date.isShowing());
        tap(form.findViewById(R.id.invitation_time));
        TimePickerDialog time = shown(TimePickerDialog.class);
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !time.isShowing());
        ((EditText) form.findViewById(R.id.invitation_message)).setText(message);
        // The click sends whatever the form holds, including the room it preselected, which the a
        // test checks.
        form.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void anInvitationIsSentToAUserWithARoomDateAndMessage() {
        // The add button lives in the meetings view, which exists only some time after the
        // fragment opens.
        waitUntil(() -> appointments.getView().findViewById(R.id.appointments_meetings_fab) != null);
        appointments.getView().findViewById(R.id.appointments_meetings_fab).performClick();
        waitUntil(() -> current() instanceof UsersListFragment && texts().contains("Bruno Silva"));
        ListView users = ((UsersListFragment) current()).getView().findViewById(R.id.listView);
        int row = 0;
        // Scans laid-out child views, not adapter items, so the account's row must be visible; the
        // child index then doubles as the position given to performItemClick.
        while (!((TextView) users.getChildAt(row).findViewById(R.id.user_name)).getText().toString().equals("Bruno Silva")) {
            row++;
        }
        users.performItemClick(users.getChildAt(row), row, row);
        waitUntil(() -> current() instanceof NewInvitationFragment);
        View invitation = ((NewInvitationFragment) current()).getView();
        // The room list is loaded before sending, so the form has its first room set when the
        // invitation goes out.
        waitUntil(() -> texts().contains("Meeting room A"));

        send(invitation, 12, 11, 30, "Shall we talk about kernels?");

        // The seeded invitation is index 0, so the one sent here is index 1.
        waitUntil(() -> server.appointments.appointments().size() == 2);
        JsonObject sent = server.appointments.appointments().get(1);
        assertEquals(ada, sent.get("source_user_id").getAsString());
        assertEquals(bruno, sent.get("target_user_id").getAsString());
        assertEquals("Shall we talk about kernels?", sent.get("message").getAsString());
        JsonObject venue = sent.getAsJsonArray("appointment_venues").get(0).getAsJsonObject();
        assertEquals("Meeting room A", venue.get("room").getAsString());
        Calendar when = Calendar.getInstance();
        // The venue date is an ISO-8601 instant; read back in the default time zone it must give
        // the picked day 12 and hour 11.
        when.setTimeInMillis(java.time.Instant.parse(venue.get("date").getAsString()).toEpochMilli());
        assertEquals(12, when.get(Calendar.DAY_OF_MONTH));
        assertEquals(11, when.get(Calendar.HOUR_OF_DAY));
        waitUntil(() -> current() instanceof AppointmentsFragment);
    }

    @Test
    public void bAReceivedInvitationIsPreviewedAndAccepted() {
        ((FragmentTabHost) appointments.getView()).setCurrentTab(1);
        // Tab 1, chosen just before, lists invitations addressed to the signed-in user; its list
        // is created after the switch, hence list()'s wait.
        ListView toMe = list(R.id.appointments_invitations_to_me_list);
        // At this point only the seeded invitation is addressed to ada, so the count is 1.
        waitUntil(() -> toMe.getCount() == 1 && texts().contains("Bruno Silva"));
        toMe.performItemClick(toMe.getChildAt(0), 0, 0);
        waitUntil(() -> current() instanceof PreviewInvitationFragment && texts().contains("Coffee after the keynote?"));
        ((PreviewInvitationFragment) current()).getView().findViewById(R.id.invitation_accept_button).performClick();
        // Accepting makes appointment 0 a meeting, which the c and d tests then open from the
        // meetings tab.
        waitUntil(() -> server.appointments.appointments().get(0).get("status").getAsString().equals("accepted"));
    }

    @Test
    public void cTheOtherUsersProfileOpensFromTheMeeting() {
        ListView meetings = list(R.id.appointments_meetings_list);
        // The accepted seeded invitation is the only meeting.
        waitUntil(() -> meetings.getCount() == 1);
        meetings.performItemClick(meetings.getChildAt(0), 0, 0);
        waitUntil(() -> current() instanceof EditInvitationFragment && texts().contains("Bruno Silva"));
        ((EditInvitationFragment) current()).getView().findViewById(R.id.profile_button).performClick();
        waitUntil(() -> current() instanceof UserProfileFragment && texts().contains("Bruno Silva"));
    }

    @Test
    public void dAMeetingIsCancelledOnceConfirmed() {
        ListView meetings = list(R.id.appointments_meetings_list);
        waitUntil(() -> meetings.getCount() == 1);
        meetings.performItemClick(meetings.getChildAt(0), 0, 0);
        waitUntil(() -> current() instanceof EditInvitationFragment);
        ((EditInvitationFragment) current()).getView().findViewById(R.id.invitation_cancel_button).performClick();
        MaterialDialog confirm = shown(MaterialDialog.class);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Cancelling a confirmed meeting stores status rejected on appointment 0; the g test then
        // expects exactly one meeting, its own.
        waitUntil(() -> server.appointments.appointments().get(0).get("status").getAsString().equals("rejected"));
    }

    @Test
    public void eAReceivedInvitationIsDeclined() {
        // Becomes appointment 2; ada now has two invitations, so the row is found by message, not
        // by position.
        server.appointments.invite(bruno, ada, "25", "Partner lounge", 1907503200L, "Dinner at eight?");
        ((FragmentTabHost) appointments.getView()).setCurrentTab(1);
        ListView toMe = list(R.id.appointments_invitations_to_me_list);
        waitUntil(() -> toMe.getCount() == 2);
        int row = row(toMe, "Dinner at eight?");
        toMe.performItemClick(toMe.getChildAt(row), row, row);
        waitUntil(() -> current() instanceof PreviewInvitationFragment && texts().contains("Dinner at eight?"));
        ((PreviewInvitationFragment) current()).getView().findViewById(R.id.invitation_decline_button).performClick();
        waitUntil(() -> server.appointments.appointments().get(2).get("status").getAsString().equals("rejected"));
        // After the decline the app shows a new meetings fragment; comparing it with the old
        // instance keeps the wait from passing on the screen that was open before the click.
        waitUntil(() -> current() instanceof AppointmentsFragment && current() != appointments);
        appointments = (AppointmentsFragment) current();
        ((FragmentTabHost) appointments.getView()).setCurrentTab(1);
        ListView declined = list(R.id.appointments_invitations_to_me_list);
        // Both adapter count and laid-out child count must reach 2, because the status is read
        // from a child view found by its adapter position.
        waitUntil(() -> declined.getCount() == 2 && declined.getChildCount() == 2);
        TextView status = declined.getChildAt(row(declined, "Dinner at eight?")).findViewById(R.id.appointment_status);
        assertEquals(activity.getString(R.string.appointments_status_rejected), status.getText().toString());
    }

    @Test
    public void fTheSendersChatOpensFromTheInvitation() {
        ((FragmentTabHost) appointments.getView()).setCurrentTab(1);
        ListView toMe = list(R.id.appointments_invitations_to_me_list);
        // The declined invitation stays in the list, so two rows are still expected.
        waitUntil(() -> toMe.getCount() == 2);
        int row = row(toMe, "Dinner at eight?");
        toMe.performItemClick(toMe.getChildAt(row), row, row);
        waitUntil(() -> current() instanceof PreviewInvitationFragment && texts().contains("Dinner at eight?"));
        ((PreviewInvitationFragment) current()).getView().findViewById(R.id.chat_button).performClick();
        waitUntil(() -> current() instanceof UserDirectChatFragment && texts().contains("Bruno Silva"));
    }

    @Test
    public void gAMeetingIsRescheduledAsANewInvitationAtTheNewTime() {
        // Appointment 3 gets status accepted on the JsonObject that invite returns, so it is
        // listed among meetings as the only one, since the seeded meeting was rejected in the d
        // test.
        server.appointments.invite(bruno, ada, "25", "Partner lounge", 1907510400L, "Lunch?").addProperty("status", "accepted");
        FragmentTabHost tabs = (FragmentTabHost) appointments.getView();
        ListView stale = list(R.id.appointments_meetings_list);
        // Switching away and back rebuilds the meetings tab so it loads the new meeting; the next
        // wait holds until a ListView other than the stale one is shown.
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
        waitUntil(() -> list(R.id.appointments_meetings_list) != stale);
        ListView meetings = list(R.id.appointments_meetings_list);
        waitUntil(() -> meetings.getCount() == 1);
        meetings.performItemClick(meetings.getChildAt(0), 0, 0);
        waitUntil(() -> current() instanceof EditInvitationFragment && texts().contains("Lunch?"));
        ((EditInvitationFragment) current()).getView().findViewById(R.id.invitation_reschedule_button).performClick();
        waitUntil(() -> current() instanceof RescheduleInvitationFragment);
        View reschedule = ((RescheduleInvitationFragment) current()).getView();

        send(reschedule, 13, 15, 45, "Tea instead?");

        // Rescheduling rejects appointment 3 and creates appointment 4 at the new time, so the
        // list grows to five.
        waitUntil(() -> server.appointments.appointments().size() == 5
                && server.appointments.appointments().get(3).get("status").getAsString().equals("rejected"));
        JsonObject sent = server.appointments.appointments().get(4);
        assertEquals(ada, sent.get("source_user_id").getAsString());
        assertEquals(bruno, sent.get("target_user_id").getAsString());
        assertEquals("Tea instead?", sent.get("message").getAsString());
        waitUntil(() -> current() instanceof AppointmentsFragment);
        appointments = (AppointmentsFragment) current();
        ((FragmentTabHost) appointments.getView()).setCurrentTab(1);
        // The new invitation is listed with the picked day and time, written as day.month.year,
        // hour:minute.
        waitUntil(() -> texts().contains("13.06.2030, 15:45"));
    }
}
