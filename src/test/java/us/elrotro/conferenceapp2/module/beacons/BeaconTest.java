/*
 * Checks how the app acts when the beacon manager hands it an entered beacon zone, both as a
 * tapped notification and while the app is in front. Two beacons and their events are added to the
 * server's configuration before the activity starts, so the splash screen's load stores them where
 * BeaconDbHelper.getEvent finds them. Each step pauses the activity, delivers a new intent built
 * by beaconIntent and resumes it, then waits for the screen that the beacon's event leads to.
 */
package us.elrotro.conferenceapp2.module.beacons;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.beacons.db.BeaconDbHelper;
import us.elrotro.conferenceapp2.module.beacons.service.BeaconManager;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.news.NewsListFragment;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;
import us.elrotro.conferenceapp2.module.survey.SurveyFragment;

import static org.junit.Assert.assertEquals;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    @Test
    public void aBeaconsNotificationOpensItsDialogWhoseButtonRunsItsActionAndInFrontItsActionRunsAtOnce() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            // Two more beacons: one opens a survey, one a component's menu row.
            JsonObject configuration = ConferenceServer.read("configuration.json");
            // The first beacon component; the new beacons, and the events that name them by
            // beacon_id, are appended to its arrays.
            JsonObject beacons = configuration.getAsJsonArray("components_beacons").get(0).getAsJsonObject();
            beacons.getAsJsonArray("beacons").add(JsonParser.parseString("{\"id\":1913,\"component_id\":42,\"name\":\"Foyer\",\"uuid\":\"11112222333344445555666677778888\"}"));
            beacons.getAsJsonArray("beacons").add(JsonParser.parseString("{\"id\":1914,\"component_id\":42,\"name\":\"Press desk\",\"uuid\":\"88887777666655554444333322221111\"}"));
            // action_type selects what the event opens: the survey type also carries
            // target_survey_id, while the component type has only target_component_id.
            beacons.getAsJsonArray("events").add(JsonParser.parseString("{\"id\":1903,\"beacon_id\":1913,\"action_type\":\"survey\",\"target_component_id\":17,\"target_survey_id\":801,\"title\":\"Feedback\",\"description\":\"Tell us how the talks went.\"}"));
            beacons.getAsJsonArray("events").add(JsonParser.parseString("{\"id\":1904,\"beacon_id\":1914,\"action_type\":\"component\",\"target_component_id\":15,\"title\":\"News\",\"description\":\"Read the news.\"}"));
            // Set before the activity is built, so the first configuration load includes the
            // additions.
            server.setConfiguration(configuration);
            ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            // The configuration is stored once the splash screen closes, and the reads below
            // depend on that.
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            // The beacon manager signs in to the beacon cloud with these.
            ConfigModel config = ConfigModel.getByAppId("1");
            // These values come from the loaded configuration; BeaconZonesTest registers the same
            // pair with its beacon cloud.
            assertEquals("summit-2030-beacons", config.getEstimoteAppId());
            assertEquals("5f0c2b7a9d3e4c1f8a6b2d7e9c0f1a3b", config.getEstimoteToken());

            // In the background, the Main Hall's beacon gives a notification; its tap opens the
            // beacon's dialog, whose button opens the event.
            app.pause();
            // Pause, newIntent, resume follows the platform's order for handing an intent to a
            // running activity; true marks the intent as coming from a notification.
            app.newIntent(beaconIntent(1911, true)).resume();
            waitUntil(() -> AppTestSupport.find("The opening keynote starts in Main Hall.") != null);
            // The dialog's button is reached through the root view of the text that shows the
            // event's description.
            AppTestSupport.find("The opening keynote starts in Main Hall.").getRootView().findViewById(R.id.fragment_dialog_beacon_button).performClick();
            waitUntil(() -> screen(app) instanceof EventDetailsFragment && texts().contains("Opening keynote"));

            // In front, on another screen, the beacon's action runs at once.
            AppTestSupport.openMenuRow(app.get(), "Speakers", SpeakersListFragment.class);
            // The Speakers screen was opened first, so reaching the event screen again shows that
            // the beacon itself navigated.
            app.pause();
            app.newIntent(beaconIntent(1911, false)).resume();
            waitUntil(() -> screen(app) instanceof EventDetailsFragment && texts().contains("Opening keynote"));

            // The foyer's beacon opens its survey; the press desk's opens the news' menu row.
            app.pause();
            app.newIntent(beaconIntent(1913, false)).resume();
            waitUntil(() -> screen(app) instanceof SurveyFragment && texts().contains("How were the talks?"));
            app.pause();
            app.newIntent(beaconIntent(1914, false)).resume();
            waitUntil(() -> screen(app) instanceof NewsListFragment);
        }
    }

    /** The intent that the beacon manager hands on when a beacon's zone is entered. */
    private static Intent beaconIntent(int beaconId, boolean notification) {
        // getEvent reads the stored configuration, so this works only after the splash screen's
        // load.
        return new Intent().putExtra("ACTION_BEACONS", BeaconManager.ACTION_BEACONS)
                .putExtra("BEACON_MODEL", BeaconDbHelper.getEvent(beaconId)).putExtra("IS_NOTIFICATION", notification);
    }

    /**
     * The fragment in the content frame, i.e. the screen being shown.
     */
    private static Object screen(ActivityController<MainFragmentActivity> app) {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
