/*
 * Checks that the Venues map tutorial and the Networking tutorial each show three pages on the
 * first visit and not on a later one. The test steps through the pages by clicking the tutorial's
 * next button and waiting for each page's text. It clicks once more on the last page and waits for
 * the button to disappear. It then leaves and returns to the module and finds no TutorialDialog
 * among its child fragments. Around the Venues row tap, the side menu is opened and closed without
 * animation. Networking needs a signed-in user and a PusherServer.
 */
package us.elrotro.conferenceapp2.module.tutorial;

import android.view.Gravity;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ConferenceServer;
import standin.PusherServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.networking.shoutbox.ShoutboxFragment;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;
import us.elrotro.conferenceapp2.module.venues.VenuesFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.AppTestSupport.windows;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void theMapsTutorialShowsItsPagesOnceAndNotAgain() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();
            // The map, and its tutorial, come once the menu's drawer has closed after the tap.
            openMenu();
            AppTestSupport.openMenuRow(activity, "Venues", VenuesFragment.class);
            menuClosed();
            // The first page's text is checked here, and the loop below checks the next two.
            waitUntil(() -> texts().contains(activity.getString(R.string.maps_tutorial_texts1)));
            // Pages two and three, in order, and each click must bring up the next page's string.
            for (int page : new int[]{R.string.maps_tutorial_texts2, R.string.maps_tutorial_texts3}) {
                nextButton().performClick();
                waitUntil(() -> texts().contains(activity.getString(page)));
            }
            // A third click, on the last page, ends the tutorial, so the next button goes away.
            nextButton().performClick();
            waitUntil(() -> nextButton() == null);

            AppTestSupport.openMenuRow(activity, "Agenda", EventsListFragment.class);
            openMenu();
            VenuesFragment venues = AppTestSupport.openMenuRow(activity, "Venues", VenuesFragment.class);
            menuClosed();
            // Waiting for the SupportMapFragment shows the screen has loaded, so the missing
            // tutorial below is not just a screen still loading.
            waitUntil(() -> venues.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SupportMapFragment));
            assertNull(venues.getChildFragmentManager().findFragmentByTag(TutorialDialog.TAG));
            assertFalse(texts().contains(activity.getString(R.string.maps_tutorial_texts1)));
        }
    }

    @Test
    public void theNetworkingTutorialShowsItsPagesOnceToASignedInUserAndNotAgain() throws Exception {
        // Both servers are opened in one try block, and both are closed when it ends.
        try (ConferenceServer server = AppTestSupport.startServer(); PusherServer pusher = AppTestSupport.startPusher()) {
            server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            MainFragmentActivity activity = AppTestSupport.start();
            // Networking shows its tutorial only to a signed-in user, so the user signs in before
            // the row is opened.
            SignIn.asUser(activity, "ada@summit.example", "secret-1");
            AppTestSupport.openMenuRow(activity, "Networking", ShoutboxFragment.class);
            waitUntil(() -> texts().contains(activity.getString(R.string.networking_tutorial_texts1)));
            for (int page : new int[]{R.string.networking_tutorial_texts2, R.string.networking_tutorial_texts3}) {
                nextButton().performClick();
                waitUntil(() -> texts().contains(activity.getString(page)));
            }
            nextButton().performClick();
            waitUntil(() -> nextButton() == null);

            AppTestSupport.openMenuRow(activity, "Speakers", SpeakersListFragment.class);
            ShoutboxFragment shoutbox = AppTestSupport.openMenuRow(activity, "Networking", ShoutboxFragment.class);
            // The empty shoutbox text shows the module has loaded before the missing tutorial is
            // checked.
            waitUntil(() -> texts().contains(activity.getString(R.string.empty_shoutbox)));
            assertNull(shoutbox.getChildFragmentManager().findFragmentByTag(TutorialDialog.TAG));
        }
    }

    /** Opens the side menu, as the action bar's menu button does. */
    private static void openMenu() {
        // Passing false opens the drawer without animation, so it is open at once.
        MainFragmentActivity.getDrawerLayout().openDrawer(Gravity.START, false);
    }

    /** The side menu's closing (which the row's tap started) ends; its animation draws no frames here. */
    private static void menuClosed() {
        MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START, false);
    }

    /** The tutorial's next button while the tutorial shows, or null. */
    private static View nextButton() {
        for (View window : windows()) {
            View next = window.findViewById(R.id.next_button);
            // A window counts only if its next button is visible and it also holds the
            // viewpager_indicator, so a next_button in some other window does not match.
            if (next != null && next.isShown() && window.findViewById(R.id.viewpager_indicator) != null) {
                return next;
            }
        }
        // Returns null once no window shows the tutorial, and the waits above use that as the
        // signal that the tutorial has ended.
        return null;
    }
}
