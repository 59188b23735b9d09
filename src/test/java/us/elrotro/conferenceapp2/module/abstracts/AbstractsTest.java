package us.elrotro.conferenceapp2.module.abstracts;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomNumberRatingBar;
import us.elrotro.conferenceapp2.module.abstracts.fragment.AbstractDetailsFragment;
import us.elrotro.conferenceapp2.module.abstracts.fragment.AbstractsMainList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.Taps.tap;
import static us.elrotro.conferenceapp2.Taps.waitForScreen;

/** One user's run of the program, its jobs in the methods' name order (the app's data outlives each start). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AbstractsTest {

    /**
     * A new server for every test; startServer in openTheModule pairs with close in stopServer.
     */
    private ConferenceServer server;
    private MainFragmentActivity activity;
    private AbstractsMainList list;

    @Before
    public void openTheModule() throws Exception {
        server = AppTestSupport.startServer();
        activity = AppTestSupport.start();
        list = AppTestSupport.openMenuRow(activity, "Posters", AbstractsMainList.class);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void aCategoriesOpenOnTheirAbstracts() {
        // The category list has loaded once "Observability" shows.
        waitUntil(() -> texts().contains("Observability"));
        tap(list.getView(), "Build systems");

        waitUntil(() -> texts().contains("Reproducible builds at scale"));
        // An abstract of another category must be absent, so the list holds only the tapped
        // category's abstracts.
        assertFalse(texts().contains("Tracing without agents"));
    }

    @Test
    public void bSearchShowsThisModulesAbstractsOnly() {
        waitUntil(() -> texts().contains("Observability"));
        // The query is in upper case while the titles are not, so matching ignores case. false
        // sets the query without submitting it, so the results come from the text change alone.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("TRACING", false);

        waitUntil(() -> texts().contains("Tracing without agents"));
        // Both a match from another module and the category rows must be hidden, so search covers
        // this module's abstracts only.
        assertFalse(texts().contains("Tracing in another module"));
        assertFalse(texts().contains("Build systems"));
    }

    @Test
    public void cDetailsShowAuthorsPlaceAndTheFilesLink() {
        tap(list.getView(), "Build systems");
        tap(list.getView(), "Reproducible builds at scale");
        AbstractDetailsFragment details = waitForScreen(activity, AbstractDetailsFragment.class);

        waitUntil(() -> texts().contains("Dana Kowalska"));
        assertTrue(texts().contains("Ada Nowak"));
        // Only the end of the line, the place, is checked.
        assertTrue(texts().stream().anyMatch(text -> text.endsWith("| Poster hall")));
        // Taps.tap climbs from the "Poster" label to the clickable view, which starts the link.
        tap(details.getView(), "Poster");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "pages/poster-1401", link.getDataString());
    }

    @Test
    public void dARateIsSentAndTheAverageShows() throws Exception {
        // Another attendee has rated it 2 already.
        HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "abstracts/28/1401/rate").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write("component_id=28&abstract_id=1401&rate=2".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());
        tap(list.getView(), "Build systems");
        tap(list.getView(), "Reproducible builds at scale");
        AbstractDetailsFragment details = waitForScreen(activity, AbstractDetailsFragment.class);
        CustomNumberRatingBar bar = details.getView().findViewById(R.id.rate_ratingbar);

        // A tap on the first star.
        bar.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        waitUntil(() -> server.engagement().abstractRates(28, 1401).size() == 2);
        // (2 + 1) / 2 = 1.5 over 2 votes, shown after the label and two spaces.
        waitUntil(() -> texts().contains(activity.getString(R.string.abstracts_average_rate) + "  1.5 (2)"));
        // The rates come in the order received: the other attendee's 2, then the app's 1.
        assertEquals(List.of(2, 1), server.engagement().abstractRates(28, 1401));
    }

    @Test
    public void eBeforeItsStartTheRatingOpensLater() {
        // A device in another zone than the configuration's: its times show in one zone.
        TimeZone zone = TimeZone.getDefault();
        // A zone other than the configuration's is set as the device's default for this test only.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            tap(list.getView(), "Observability");
            tap(list.getView(), "Tracing without agents");
            waitForScreen(activity, AbstractDetailsFragment.class);

            String from = activity.getString(R.string.abstracts_rating_available_from);
            waitUntil(() -> texts().stream().anyMatch(text -> text.startsWith(from)));
            // Takes the time that follows the "available from" label. That time must also start a
            // range written as ", time - ", which shows that both texts use one zone.
            String time = texts().stream().filter(text -> text.startsWith(from)).findFirst().get().substring(from.length()).trim();
            assertTrue(time, texts().stream().anyMatch(text -> text.contains(", " + time + " - ")));
        } finally {
            // Restoring the zone in finally keeps a failure here from shifting the times of later
            // tests in the same JVM.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fANewConfigurationReloadsTheList() throws Exception {
        waitUntil(() -> texts().contains("Observability"));
        JsonObject configuration = ConferenceServer.read("configuration.json");
        // Renames the second category of the first abstracts component in the configuration read
        // from "configuration.json".
        configuration.getAsJsonArray("components_abstract").get(0).getAsJsonObject().getAsJsonArray("abstract_category")
                .get(1).getAsJsonObject().addProperty("name", "Tracing and metrics");
        server.setConfiguration(configuration);
        // reloadConfiguration makes the app load the configuration set on the server just before.
        MainFragmentActivity.reloadConfiguration();

        waitUntil(() -> texts().contains("Tracing and metrics"));
    }
}
