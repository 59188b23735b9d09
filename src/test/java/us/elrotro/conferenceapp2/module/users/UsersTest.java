/*
 * Drives the attendee list and a user's profile in the running app against one ConferenceServer
 * that the whole class shares. The server starts lazily in the first @Before and is seeded once:
 * three accounts, Bruno's organization, Twitter link, group and a favourite. Every test then gets
 * a fresh activity signed in as Ada on that data. openBrunosProfile finds Bruno's row by its name
 * text rather than by its position. current() reads whichever fragment fills the content frame,
 * and the waits poll it until navigation lands.
 */
package us.elrotro.conferenceapp2.module.users;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.Screens;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** One server for the class, a run of the program that goes on from test to test. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * Static so the seeded data outlives each test instance; JUnit builds a new UsersTest per test
     * method, so an instance field would be null again and the server would be started once per
     * test.
     */
    private static ConferenceServer server;
    /**
     * Account ids returned by addAccount, used to ask the server directly whether one account has
     * blocked the other.
     */
    private static String ada;
    private static String bruno;
    private MainFragmentActivity activity;

    @Before
    public void startSignedIn() throws Exception {
        // Null only before the class's first test; every later test reuses the already seeded
        // server.
        if (server == null) {
            startServer();
        }
        // Ada is signed in anew for each test, so in the block test she is the account doing the
        // blocking.
        activity = SignIn.startSignedIn("ada@summit.example", "secret-1").get();
    }

    private static void startServer() throws Exception {
        server = AppTestSupport.startServer();
        ada = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        bruno = server.accounts().addAccount("bruno@summit.example", "secret-2", "Bruno Silva");
        server.accounts().setProfile("bruno@summit.example", "organization", "Cloudworks");
        // The link sits under the server's own address, so the profile test can compare the
        // started view intent's data with server.url().
        server.accounts().setProfile("bruno@summit.example", "twitter_profile_url", server.url() + "pages/bruno-twitter");
        server.accounts().setGroup("bruno@summit.example", "Speakers");
        // Chen's id is not kept: Chen only has to appear in the list and be matched by the
        // organization search.
        server.accounts().addAccount("chen@summit.example", "secret-3", "Chen Li");
        server.accounts().setProfile("chen@summit.example", "organization", "Tracing Co");
        // Gives Bruno a favourite event, which the profile test later reaches through his event
        // list.
        server.agenda.addFavourite(bruno, "24", "232");
    }

    @After
    public void letTheLastStepsWorkComeBack() {
        // Lets the work started by a test's last step finish before the next test signs in again
        // or the class closes the server.
        AppTestSupport.waitForTheAppsWork();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private Object current() {
        // A tap only changes this after the fragment transaction runs, which is why callers wrap
        // it in waitUntil.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private UserProfileFragment openBrunosProfile() {
        UsersListFragment list = AppTestSupport.openMenuRow(activity, "Attendees", UsersListFragment.class);
        // The rows come from the server, so the name has to show before the rows are read.
        waitUntil(() -> texts().contains("Bruno Silva"));
        ListView rows = list.getView().findViewById(R.id.listView);
        int row = 0;
        // Walks the laid-out children until one shows Bruno; if he were missing, getChildAt would
        // return null past the last child and name() would throw.
        while (!name(rows.getChildAt(row)).contains("Bruno Silva")) {
            row++;
        }
        // The child index is passed as both position and id; this matches the adapter position
        // only while the list is scrolled to its top.
        rows.performItemClick(rows.getChildAt(row), row, row);
        waitUntil(() -> current() instanceof UserProfileFragment);
        return (UserProfileFragment) current();
    }

    private static String name(android.view.View row) {
        return ((TextView) row.findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void theAttendeeListShowsAndSearches() {
        UsersListFragment list = AppTestSupport.openMenuRow(activity, "Attendees", UsersListFragment.class);
        waitUntil(() -> texts().containsAll(Arrays.asList("Bruno Silva", "Chen Li")));
        // Once the server's list is in, the rows are by surname: Li before Silva.
        AppTestSupport.waitForTheAppsWork();
        // Read after the wait above, so the rows already hold the server's order rather than an
        // earlier one.
        ListView rows = list.getView().findViewById(R.id.listView);
        assertEquals("Chen Li", name(rows.getChildAt(0)));
        assertEquals("Bruno Silva", name(rows.getChildAt(1)));
        // The search box is the action view of the options menu item, reached through
        // Robolectric's shadow of the activity.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // "tracing" matches Chen's organization, Tracing Co, and no one's name, so the search also
        // covers organizations and ignores case; Bruno's row must go while Chen's stays.
        search.setQuery("tracing", false);
        waitUntil(() -> !texts().contains("Bruno Silva"));
        assertTrue(texts().contains("Chen Li"));
    }

    @Test
    public void aProfileShowsGroupSocialsAndFavouriteEvents() {
        UserProfileFragment profile = openBrunosProfile();
        waitUntil(() -> texts().containsAll(Arrays.asList("Bruno Silva", "Cloudworks", "Speakers")));
        TextView group = profile.getView().findViewById(R.id.user_group);
        // The group label has to be visible and show the group set on the server, Speakers.
        assertEquals(android.view.View.VISIBLE, group.getVisibility());
        assertEquals("Speakers", group.getText().toString());
        profile.getView().findViewById(R.id.twitter_layout).performClick();
        // Tapping the Twitter row must start an ACTION_VIEW intent, which AppTestSupport picks up.
        Intent twitter = AppTestSupport.startedActivity(Intent.ACTION_VIEW);
        assertEquals(server.url() + "pages/bruno-twitter", twitter.getDataString());

        ListView list = profile.getView().findViewById(R.id.list);
        // Both rows of Bruno's event list must arrive before one can be selected.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Scrolling to position 1 makes sure that row is laid out, so the last child can stand for
        // it in the click below.
        list.setSelection(1);
        waitUntil(() -> texts().contains("Kernels in the cloud"));
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), 1, 1);
        waitUntil(() -> current() instanceof EventDetailsFragment);
        waitUntil(() -> texts().contains("Running your own kernel on rented machines."));
    }

    @Test
    public void aBlockIsKeptByTheServerAndUndone() {
        openBrunosProfile();
        waitUntil(() -> texts().contains("Cloudworks"));
        // The same Block menu entry both sets and lifts the block.
        Screens.tapMenu(activity, "Block");
        // The server's record is checked before the on-screen notice, so the test proves the block
        // reached the server and not just the view.
        waitUntil(() -> server.people.blocked(ada, bruno));
        waitUntil(() -> texts().contains("You have blocked this user"));
        Screens.tapMenu(activity, "Block");
        waitUntil(() -> !server.people.blocked(ada, bruno));
        waitUntil(() -> !texts().contains("You have blocked this user"));
        // The block goes one way only: Ada blocking Bruno never marks Bruno as blocking Ada.
        assertFalse(server.people.blocked(bruno, ada));
    }
}
