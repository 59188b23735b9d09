/*
 * Runs the app against a ConferenceServer whose configuration carries extra top, bottom and pop-up
 * banners. It checks that banners rotate and that tapping one starts a view intent for its
 * address. The configuration is edited and a browser is registered before the activity is built,
 * since both must be in place when the app loads its data. browsed drains the started activities
 * after each tap, so each assertion sees only the address from the tap just before it. popup
 * reports a dialog only while it is actually on screen.
 */
package us.elrotro.conferenceapp2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.banners.PopupBannerDialog;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void thePopUpAndTheScreensBannersRotateAndOpenTheirAddresses() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            JsonObject configuration = ConferenceServer.read("configuration.json");
            // JsonArray.add appends, so the banners below go after any entries the configuration
            // file already holds; the index 1 used further down counts from the entries as read.
            JsonArray banners = configuration.getAsJsonArray("components_banners").get(0).getAsJsonObject().getAsJsonArray("banners");
            banners.add(banner(1803, 12, "TOP", "https://orbit.example/"));
            banners.add(banner(1804, 12, "TOP", "https://patchwork.example/"));
            // Pop-ups pass a null screen, which becomes a JSON null source_component_id; the top
            // and bottom banners all use 12.
            banners.add(banner(1805, null, "POPUP", "https://party.example/"));
            banners.add(banner(1806, null, "POPUP", "https://hackathon.example/"));
            // Rewrites the address of the array's second entry; the first tap on the bottom banner
            // later expects this address rather than any of the addresses added here.
            banners.get(1).getAsJsonObject().addProperty("redirect_url", "https://cloudworks.example/");
            banners.add(banner(1807, 12, "DOWN", "https://mirrors.example/"));
            server.setConfiguration(configuration);
            browserInstalled();

            // After setup() no pop-up may show; two more pause/resume rounds make the third
            // entrance, which brings the first pop-up entry in array order.
            ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            assertNull(popup(app.get()));

            // The pop-up shows on every third entrance, the next banner each time.
            app.pause().resume().pause().resume();
            waitUntil(() -> popup(app.get()) != null);
            ImageView image = popup(app.get()).getDialog().findViewById(R.id.dialog_popup_banner__popupImageView);
            // Its image shows; Picasso hands it over in a batch 200 ms later.
            waitUntil(() -> {
                // Each poll advances the main looper's clock by 200 ms so the delayed delivery
                // runs; without it the drawable would stay null and the wait would never end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return image.getDrawable() != null;
            });
            image.performClick();
            assertEquals("https://party.example/", browsed(app.get()));
            // Waits for the tapped dialog to close, so the null check after entrances four and
            // five is not tripped by the old dialog still showing.
            waitUntil(() -> popup(app.get()) == null);
            app.pause().resume().pause().resume();
            assertNull(popup(app.get()));
            // The sixth entrance, three after the last pop-up, brings the next pop-up entry.
            app.pause().resume();
            waitUntil(() -> popup(app.get()) != null);
            popup(app.get()).getDialog().findViewById(R.id.dialog_popup_banner__popupImageView).performClick();
            assertEquals("https://hackathon.example/", browsed(app.get()));

            // The speakers' top and bottom banners change on each visit and open their addresses.
            SpeakersListFragment speakers = AppTestSupport.openMenuRow(app.get(), "Speakers", SpeakersListFragment.class);
            ImageView top = speakers.getView().findViewById(R.id.topBannerImageView);
            ImageView bottom = speakers.getView().findViewById(R.id.downBannerImageView);
            waitUntil(() -> top.getVisibility() == View.VISIBLE && bottom.getVisibility() == View.VISIBLE);
            // First visit: the top slot shows the first top banner added, and the bottom slot
            // shows the entry whose address was rewritten above.
            top.performClick();
            assertEquals("https://orbit.example/", browsed(app.get()));
            bottom.performClick();
            assertEquals("https://cloudworks.example/", browsed(app.get()));
            AppTestSupport.openMenuRow(app.get(), "Agenda", EventsListFragment.class);
            // Leaving for another screen and coming back is a new visit, after which both slots
            // move on to their next banner; the views are looked up again because this is a new
            // fragment.
            speakers = AppTestSupport.openMenuRow(app.get(), "Speakers", SpeakersListFragment.class);
            speakers.getView().findViewById(R.id.topBannerImageView).performClick();
            assertEquals("https://patchwork.example/", browsed(app.get()));
            speakers.getView().findViewById(R.id.downBannerImageView).performClick();
            assertEquals("https://mirrors.example/", browsed(app.get()));
        }
    }

    /**
     * Builds one banner record in the shape of the configuration's banners array. All three image
     * addresses derive from the id; for example, id 1805 yields images/banners/1805-popup.png
     * after the {server} prefix.
     */
    private static JsonObject banner(int id, Integer screen, String type, String redirect) {
        JsonObject banner = new JsonObject();
        banner.addProperty("id", id);
        banner.addProperty("app_id", 1);
        banner.addProperty("component_id", 41);
        banner.addProperty("source_component_id", screen);
        banner.addProperty("type", type);
        banner.addProperty("name", "Banner " + id);
        banner.addProperty("banner_url", "{server}images/banners/" + id + ".png");
        banner.addProperty("banner_thumb_url", "{server}images/banners/" + id + "-thumb.png");
        banner.addProperty("banner_popup_url", "{server}images/banners/" + id + "-popup.png");
        banner.addProperty("redirect_url", redirect);
        return banner;
    }

    /** A web browser on the device, which takes the banners' addresses. */
    private static void browserInstalled() {
        // Registers an activity with an https view filter in the shadow package manager, so a view
        // intent from a banner tap resolves to it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
    }

    private static DialogFragment popup(MainFragmentActivity activity) {
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PopupBannerDialog.TAG);
        // Returns the fragment only while its dialog exists and is showing, else null; a dismissed
        // fragment still held under the tag counts as no pop-up.
        return popup != null && popup.getDialog() != null && popup.getDialog().isShowing() ? popup : null;
    }

    /** The address of the last page that the app opened in the browser. */
    private static String browsed(Activity activity) {
        String address = null;
        // Each getNextStartedActivity call removes one recorded intent, so the loop empties the
        // queue. The last view intent wins, and null means no view intent since the previous call.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                address = started.getDataString();
            }
        }
        return address;
    }
}
