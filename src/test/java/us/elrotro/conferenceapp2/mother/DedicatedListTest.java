/*
 * Exercises the mother activity's conference list against a fresh ConferenceServer for each test.
 * @Before starts the server, builds MotherActivity and waits for the splash to close, so the list
 * is filled before any assertion runs. @After closes the server. The tall w400dp-h1600dp screen
 * leaves room for every row to be a child view, which the logo count reads. MotherScreen.rows
 * gives the row labels, including the Past events divider, and emptyView is what shows when the
 * filter leaves no rows.
 */
package us.elrotro.conferenceapp2.mother;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.configuration.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** The dedicated mother build: the list of its own conferences. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DedicatedListTest {

    private ConferenceServer server;
    private MotherActivity activity;
    private ListView list;
    private View emptyView;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startServer();
        activity = Robolectric.buildActivity(MotherActivity.class).setup().get();
        list = activity.findViewById(R.id.conference_list);
        // Looked up through MotherScreen from the list itself, so the search test can check it
        // against the filter's result.
        emptyView = MotherScreen.emptyView(list);
        waitUntil(() -> !SplashScreen.getInstance().isShowing());
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void listsTheConferencesUpcomingSoonestFirstThenThePastWithTheirDatesAndImages() {
        assertEquals(View.VISIBLE, list.getVisibility());
        // Upcoming conferences come soonest first, so Demo Day (3 March 2029) comes before the
        // June 2030 summit. Then the Past events divider, then the 2020 summit.
        assertEquals(Arrays.asList("Demo Day", "Open Source Summit 2030", "Past events", "Open Source Summit 2020"), MotherScreen.rows(list));
        List<String> texts = texts();
        assertTrue(texts.containsAll(Arrays.asList("3 March 2029", "12-13 June 2030", "10-11 June 2020")));
        // each conference's banner, loaded from the server, replaces the row's placeholder and its loading ring
        waitUntil(() -> {
            int shown = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView logo = list.getChildAt(i).findViewById(R.id.logo);
                // The divider row has no logo view, so the null check skips it and only conference
                // rows are counted.
                if (logo != null && logo.getVisibility() == View.VISIBLE && logo.getDrawable() != null) {
                    shown++;
                }
            }
            // Three is one banner for each of the three conferences; the divider is never counted.
            return shown == 3;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            View progress = list.getChildAt(i).findViewById(R.id.progress);
            // Once a banner has loaded, a row's loading ring is either absent or hidden.
            assertTrue(progress == null || !progress.isShown());
        }
    }

    @Test
    public void theSearchFieldFiltersTheListByName() {
        EditText search = list.findViewById(R.id.list_search);
        // The filter ignores case, so "summit" keeps both summits; the Past events divider stays
        // because a past conference is still listed.
        search.setText("summit");
        waitUntil(() -> MotherScreen.rows(list).equals(Arrays.asList("Open Source Summit 2030", "Past events", "Open Source Summit 2020")));
        search.setText("2020");
        // "2020" keeps only the past summit, still under its divider.
        waitUntil(() -> MotherScreen.rows(list).equals(Arrays.asList("Past events", "Open Source Summit 2020")));
        search.setText("no such event");
        // With no match the divider goes too, leaving no rows at all, so the empty view must show.
        waitUntil(() -> MotherScreen.rows(list).isEmpty());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        search.setText("");
        // Clearing the field brings back all four rows, the divider included, and hides the empty
        // view.
        waitUntil(() -> MotherScreen.rows(list).size() == 4);
        assertEquals(View.GONE, emptyView.getVisibility());
    }
}
