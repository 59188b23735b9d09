/*
 * Follows one conference from the mother list out through its own menu, in a single test against a
 * fresh ConferenceServer. The conference is opened by clicking list position 2.
 * MainFragmentActivity is built from the Intent that click started. The onboarding AccountActivity
 * it launches first is taken off the queue, so later started-activity checks see only the exit.
 * After Ada signs in and her push topic is subscribed, confirming the leave dialog must do four
 * things: drop the stored configuration, the topic and the saved conference preference, and start
 * MotherActivity. That MotherActivity then shows the list instead of forwarding again.
 */
package us.elrotro.conferenceapp2.mother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.login.AccountActivity;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.menu.MenuModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** The dedicated mother build: leaving a conference from its menu for the list. */
@RunWith(RobolectricTestRunner.class)
public class DedicatedReturnToMotherTest {

    @Test
    public void theMenuRowLeavesTheConferenceWipesItForgetsTheUsersTopicAndShowsTheListAgain() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            String id = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            ListView conferences = mother.findViewById(R.id.conference_list);
            // The adapter holds a header before the rows, so position 2 is the second conference
            // row, the 2030 summit whose app id is 1; the view may be null because the list only
            // passes it on.
            conferences.performItemClick(null, 2, 2);
            Intent opened = shadowOf(mother).getNextStartedActivity();
            MainFragmentActivity conference = Robolectric.buildActivity(MainFragmentActivity.class, opened).setup().get();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            assertNotNull(ConfigModel.getByAppId("1"));
            // a first start shows the onboarding; the user comes back from it to the conference
            waitUntil(() -> shadowOf(conference).peekNextStartedActivity() != null);
            // getNextStartedActivity also takes the onboarding intent off the queue, so the later
            // check sees the return to the mother as the next one.
            assertEquals(AccountActivity.class.getName(), shadowOf(conference).getNextStartedActivity().getComponent().getClassName());
            // an attendee signs in; the app listens to the user's push topic
            SignIn.asUser(conference, "ada@summit.example", "secret-1");
            // The topic name ends with the account id that addAccount returned, so it is unique to
            // Ada.
            assertTrue(FirebaseMessaging.getInstance().isSubscribed("/topics/user-1-" + id));

            ListView menu = conference.findViewById(R.id.lista);
            int row = 0;
            // The menu mixes other items in with MenuModel rows, so the row is found by type and
            // label rather than by a fixed index.
            while (!(menu.getAdapter().getItem(row) instanceof MenuModel)
                    || !((MenuModel) menu.getAdapter().getItem(row)).getLabel().equals("Leave the event")) {
                row++;
            }
            // Clicking the row only opens a confirmation; nothing is removed until its positive
            // button is pressed.
            menu.performItemClick(menu.getChildAt(row), row, row);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(conference.getString(R.string.common_double_back_press_to_event),
                    shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(conference::isFinishing);

            assertNull(ConfigModel.getByAppId("1"));
            assertFalse(FirebaseMessaging.getInstance().isSubscribed("/topics/user-1-" + id));
            // The saved conference is reset to the getInt default of -1, so the next launcher
            // start has nothing to forward to.
            assertEquals(-1, SharedPrefManager.getInstance().getInt("pref_conf_id", -1));
            assertEquals("", SharedPrefManager.getInstance().getString("PREF_LAST_CONF_DOWNLOAD_", ""));
            Intent back = shadowOf(conference).getNextStartedActivity();
            assertEquals(MotherActivity.class.getName(), back.getComponent().getClassName());

            MotherActivity list = Robolectric.buildActivity(MotherActivity.class, back).setup().get();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            // No activity is started: with the saved conference gone, the list stays on screen.
            assertNull(shadowOf(list).getNextStartedActivity());
            ListView again = list.findViewById(R.id.conference_list);
            assertEquals(View.VISIBLE, again.getVisibility());
            assertEquals(5, again.getAdapter().getCount()); // the header and the list's four rows
        }
    }
}
