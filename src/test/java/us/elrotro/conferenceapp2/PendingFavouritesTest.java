/*
 * Checks that a favourite marked while both networks are down is kept as one stored pending
 * request and reaches the ConferenceServer on the next resume. The test opens an event's details
 * and swaps the wifi and mobile network infos for disconnected ones. It taps the favourite, then
 * restores the saved infos and pauses and resumes. A second tap, with the network back, removes
 * the favourite from the server without leaving a pending request.
 */
package us.elrotro.conferenceapp2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.model.PendingRequestModel;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.module.Screens.tapFavourite;
import static us.elrotro.conferenceapp2.module.Screens.tapRow;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class PendingFavouritesTest {

    @Test
    public void aFavouriteAddedOfflineIsKeptAndSentOnTheNextResume() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            tapRow("Opening keynote");
            waitUntil(() -> app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventDetailsFragment);

            ConnectivityManager network = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current infos are kept here, before they are replaced, so that the same objects
            // can be put back later.
            NetworkInfo wifi = network.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                // Each type gets an info whose states are both DISCONNECTED, with subtype 0 and
                // marked available.
                shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
            }
            tapFavourite(app.get());
            waitUntil(() -> PendingRequestModel.getAll().size() == 1);
            // One stored pending request while the server still holds nothing shows that the
            // favourite was kept and not sent.
            assertTrue(server.services().favourites().isEmpty());

            shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            // The resume, with the networks restored, is what is expected to send the stored
            // request.
            app.pause().resume();
            waitUntil(() -> PendingRequestModel.getAll().isEmpty());
            assertEquals(1, server.services().favourites().size());
            JsonObject favourite = server.services().favourites().values().iterator().next();
            // The event opened from the agenda row is expected to be sent with id 231 and type
            // event.
            assertEquals("231", favourite.get("object_id").getAsString());
            assertEquals("event", favourite.get("object_type").getAsString());

            // Removed with the server in reach, it is gone from the server at once.
            tapFavourite(app.get());
            waitUntil(() -> server.services().favourites().isEmpty() && PendingRequestModel.getAll().isEmpty());
        }
    }
}
