/*
 * Walks one path through the venues screen in a single test against a fresh ConferenceServer,
 * which try-with-resources closes: the map's markers, the filter drawer, a venue's details with
 * its navigation link, its floor plans and its partners. Loading runs in the background, so each
 * step waits on the markers or the shown texts. settle() follows each navigating tap before views
 * are read. After going back, map() fetches the GoogleMap again from the fragment and the hotels
 * filter is expected to still hold.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.partners.PartnersListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.module.Screens.back;
import static us.elrotro.conferenceapp2.module.Screens.near;
import static us.elrotro.conferenceapp2.module.Screens.openDrawer;
import static us.elrotro.conferenceapp2.module.Screens.settle;
import static us.elrotro.conferenceapp2.module.Screens.started;
import static us.elrotro.conferenceapp2.module.Screens.text;

@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

    @Test
    public void markersFilterNavigationPlansAndPartners() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();
            openDrawer(Gravity.START);
            VenuesFragment venues = AppTestSupport.openMenuRow(activity, "Venues", VenuesFragment.class);
            settle();

            // A marker for each venue; a tap shows its info window.
            GoogleMap map = map(venues);
            // Two venues come from the server, each with its own marker; the hotels filter below
            // takes the count from 2 to 1.
            waitUntil(() -> map.getMarkers().size() == 2);
            // The first marker is the Congress Centre, and its latitude reappears in the
            // navigation intent below.
            Marker congress = map.getMarkers().get(0);
            assertEquals(50.0614, congress.getPosition().latitude, 1e-9);
            map.tap(congress);
            assertEquals("Congress Centre", ((TextView) map.getInfoWindowView().findViewById(R.id.name)).getText().toString());
            assertEquals("1 Summit Square", ((TextView) map.getInfoWindowView().findViewById(R.id.address)).getText().toString());

            // The filter drawer hides the hotels' markers.
            openDrawer(Gravity.END);
            // Tapping the Hotels entry in the end drawer turns that category off, so only the
            // venue's marker stays on the map.
            text("Hotels").performClick();
            waitUntil(() -> map.getMarkers().size() == 1);

            // The venue's details: navigation to its coordinates.
            map.tapInfoWindow(map.getMarkers().get(0));
            // Lets the details view open after the info-window tap before its buttons are clicked.
            settle();
            venues.getView().findViewById(R.id.navigation_button).performClick();
            // The navigation intent puts the venue's latitude and longitude after q=, here 50.0614
            // (the marker's latitude checked above) and 19.9366.
            assertEquals("google.navigation:q=50.0614,19.9366", started(activity).getDataString());

            // Its plans, floor by floor.
            venues.getView().findViewById(R.id.plans_button).performClick();
            settle();
            waitUntil(() -> current(activity) instanceof VenuePlansFragment);
            PhotoView plan = current(activity).getView().findViewById(R.id.plan_image);
            // The plan image loads in the background, so the test waits for a drawable before
            // checking the floor name.
            waitUntil(() -> plan.getDrawable() != null);
            assertTrue(texts().contains("Ground floor"));

            // Back on the map: the venue's marker is there again, and its details list the venue's
            // partners (311 and 312, both gold; 313 is not one of them).
            back(activity);
            settle();
            // The back step has to bring up the very same VenuesFragment instance, not a new one.
            waitUntil(() -> current(activity) == venues);
            // The map is fetched again through map(), so the check runs on what the fragment now
            // shows.
            GoogleMap again = map(venues);
            // Still one marker: the hotels filter survives the trip to the plans and back.
            waitUntil(() -> again.getMarkers().size() == 1);
            again.tapInfoWindow(again.getMarkers().get(0));
            settle();
            assertEquals("Congress Centre", ((TextView) venues.getView().findViewById(R.id.name)).getText().toString());
            venues.getView().findViewById(R.id.partners_button).performClick();
            settle();
            waitUntil(() -> current(activity) instanceof PartnersListFragment);
            waitUntil(() -> texts().contains("GOLD PARTNERS"));
            // No community heading may appear, because every partner of this venue is gold.
            assertFalse(texts().contains("COMMUNITY PARTNERS"));
            // near() picks the first_level_image beside the gold heading, so the tap hits that
            // section's image and not a fixed position.
            near(text("GOLD PARTNERS"), R.id.first_level_image).performClick();
            waitUntil(() -> texts().contains("Systems software"));
            assertTrue(texts().contains("Kernel Labs"));
        }
    }

    private static Fragment current(MainFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static GoogleMap map(VenuesFragment venues) {
        // The map is a child fragment that appears after the venues view is built, so the test
        // waits until it can be found.
        waitUntil(() -> venues.getChildFragmentManager().findFragmentById(R.id.map) != null);
        // A one-element array holds the map because the getMapAsync callback is a lambda and can
        // only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) venues.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        waitUntil(() -> map[0] != null);
        assertNotNull(map[0]);
        return map[0];
    }
}
