/*
 * Checks the agenda screen against a local ConferenceServer that each test starts afresh and
 * closes afterwards. Setup opens the Agenda row from the menu, keeps its list view and waits for
 * the first day's opening event, so every test begins on a loaded first day. The tests then check
 * that day's rows, switch days through the action bar, or tap a row to reach its details.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    private ConferenceServer server;
    private MainFragmentActivity activity;
    private ListView list;

    @Before
    public void openAgenda() throws Exception {
        server = AppTestSupport.startServer();
        activity = AppTestSupport.start();
        EventsListFragment agenda = AppTestSupport.openMenuRow(activity, "Agenda", EventsListFragment.class);
        list = agenda.getView().findViewById(R.id.listview);
        waitUntil(() -> texts().contains("Opening keynote"));
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void theDaysEventsShowWithTimePlacePathAndSpeakers() {
        // Place and speakers share one line, joined by " || ", and the other day's closing event
        // must be absent.
        assertTrue(texts().containsAll(java.util.Arrays.asList("09:00", "10:00", "Main Hall || Ada Nowak",
                "Kernels in the cloud", "Workshop: packaging")));
        assertFalse(texts().contains("Closing keynote"));
        // The first row's coloured background is read from its ColorDrawable and must equal this
        // exact ARGB value.
        ColorDrawable path = (ColorDrawable) list.getChildAt(0).findViewById(R.id.background_layout).getBackground();
        assertEquals(0xFFE94E1B, path.getColor());
    }

    @Test
    public void theDaySwitchShowsTheOtherDay() {
        // Navigation item 1 is the second day; the wait lets the list reload before the first
        // day's event is checked as gone.
        activity.getActionBar().setSelectedNavigationItem(1);
        waitUntil(() -> texts().contains("Closing keynote"));
        assertFalse(texts().contains("Opening keynote"));
    }

    @Test
    public void anEventOpensItsDetails() {
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventDetailsFragment);
        waitUntil(() -> texts().contains("Why open source keeps winning, and what comes next."));
        assertTrue(texts().containsAll(java.util.Arrays.asList("Opening keynote", "Keynotes", "Slides", "All levels")));
    }
}
