/*
 * Checks My agenda, the favourites list, against a server that each run starts with four favourite
 * events, 232 to 235. Setup waits until the app has stored when it last downloaded favourites,
 * then opens My agenda from the menu. The single test checks the day grouping and opens one event.
 * It then removes all four by swipes, reopening the screen before each, until the empty view
 * shows.
 */
package us.elrotro.conferenceapp2.module.favourites;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private ConferenceServer server;
    private MainFragmentActivity activity;
    private FavoritesListFragment favourites;
    private ExpandableListView list;

    @Before
    public void openMyAgenda() throws Exception {
        server = AppTestSupport.startServer();
        // The visitor's favourites that the server keeps.
        for (String eventId : new String[]{"232", "233", "234", "235"}) {
            // Each favourite is filed under component 24 for one event; event 231, the opening
            // keynote, is left out so that its absence can be checked.
            server.agenda.addFavourite(null, "24", eventId);
        }
        activity = AppTestSupport.start();
        // A non-empty PREF_LAST_FAVOURITES_DOWNLOAD is taken as the sign that the download is done
        // before the screen opens.
        waitUntil(() -> !SharedPrefManager.getInstance().getString("PREF_LAST_FAVOURITES_DOWNLOAD", "").isEmpty());
        favourites = AppTestSupport.openMenuRow(activity, "My agenda", FavoritesListFragment.class);
        list = favourites.getView().findViewById(R.id.listview);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Opens My agenda again from the menu, by way of the agenda: a screen drawn afresh. */
    private void reopen() {
        // Going to Agenda first replaces My agenda, so the second openMenuRow draws it afresh;
        // scrolling to the top puts the first event at row 1.
        AppTestSupport.openMenuRow(activity, "Agenda", EventsListFragment.class);
        favourites = AppTestSupport.openMenuRow(activity, "My agenda", FavoritesListFragment.class);
        list = favourites.getView().findViewById(R.id.listview);
        AppTestSupport.scrollTo(list, 0);
    }

    /**
     * The module's jobs in turn, in one run of the program: the visitor's id and favourites live
     * in its preferences, which Robolectric empties between test methods.
     */
    @Test
    public void theFavouritesShowByDayOpenOnATapAndGoOnASwipeTillTheEmptyViewShows() {
        // The server's favourites, by day.
        waitUntil(() -> texts().contains("Kernels in the cloud"));
        assertTrue(texts().contains("Workshop: packaging"));
        assertTrue(texts().indexOf("Day 1 // 12 June 2030") < texts().indexOf("Kernels in the cloud"));
        assertFalse(texts().contains("Opening keynote"));
        // There are two day groups, the second of which holds two events; the first day's header
        // comes before its event in the text order.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));

        // A tap opens one.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Row 0 is the first day's header, so the tap on row 1 opens that day's first event, whose
        // description must then show.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventDetailsFragment);
        waitUntil(() -> texts().contains("Running your own kernel on rented machines."));
        activity.getSupportFragmentManager().popBackStack();
        // After the back stack pops, the same fragment instance must be back in content_frame with
        // its rows.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) == favourites
                && texts().contains("Kernels in the cloud"));

        // Swipes remove them all; the server forgets each, and the empty view shows.
        for (int left = 4; left > 0; left--) {
            // Each pass reopens the list and swipes row 1 from near the right edge to x = 10
            // within 100 ms. kept is what the server should hold afterwards (3, 2, 1, then 0),
            // copied into a final local for the lambda.
            reopen();
            View row = list.getChildAt(1);
            float y = row.getTop() + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
            int kept = left - 1;
            waitUntil(() -> server.services().favourites().size() == kept);
        }
        reopen();
        waitUntil(() -> texts().contains(favourites.getString(R.string.favorites_no_events_added)));
        assertFalse(EventModel.get("233").isFavourite());
    }
}
