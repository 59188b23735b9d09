/*
 * Runs the beacon path from the start: the app passes its requirements checks, starts the beacon
 * manager, and simulated radio packets bring zone enters. A beacon cloud server holds the app's id
 * and token and the two tagged device ids, and the estimote.cloud.url system property points the
 * SDK at it. In front, an enter starts the activity with the beacon action, and the test delivers
 * that intent by hand. Behind, an enter posts a notification whose saved intent opens the beacon's
 * dialog. The property is cleared in finally so it does not carry over into other tests.
 */
package us.elrotro.conferenceapp2.module.beacons;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;

import com.estimote.proximity_sdk.BeaconTestSupportKt;
import com.estimote.scanning_plugin.api.EstimoteRadio;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BeaconCloudServer;
import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.beacons.service.BeaconManager;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.login.AccountActivity;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.partners.PartnerDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** The beacons from the start: the requirements wizard, the proximity observer and the radio. */
@RunWith(RobolectricTestRunner.class)
public class BeaconZonesTest {

    /**
     * Device ids that the cloud tags and that the simulated packets carry.
     */
    private static final String MAIN_HALL = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    private static final String PARTNER_AREA = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

    @Test
    public void afterTheWizardATaggedBeaconsPacketsBringItsZoneEnterItsActionInFrontAndItsNotificationBehind() throws Exception {
        // Bluetooth on, location on and its permission granted: the requirements wizard succeeds.
        Application application = RuntimeEnvironment.getApplication();
        // Set before the app starts, so all three requirement checks find what they need.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(application.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        try (ConferenceServer server = AppTestSupport.startServer(); BeaconCloudServer cloud = new BeaconCloudServer(0)) {
            // The same app id and token the configuration holds, which BeaconTest asserts; the
            // manager signs in to this cloud with them.
            cloud.addApp("summit-2030-beacons", "5f0c2b7a9d3e4c1f8a6b2d7e9c0f1a3b");
            cloud.tagDevice(MAIN_HALL, "Main Hall entrance");
            cloud.tagDevice(PARTNER_AREA, "Partner area");
            // Set before the activity is built, so the SDK uses this address once the manager
            // starts.
            System.setProperty("estimote.cloud.url", cloud.url());
            ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            // The onboarding that the first start opens; back from it, the wizard runs and the beacons are watched.
            Robolectric.buildActivity(AccountActivity.class, SignIn.nextStartedActivity(AccountActivity.class)).setup();
            // The onboarding is built from the intent the main activity started, and pausing and
            // resuming the main activity then returns the app to it, which lets the wizard run.
            app.pause().resume();
            // Packets are fed only after the manager reports that it is running.
            waitUntil(() -> BeaconManager.getInstance().isRunning());

            // In front, the Main Hall's enter opens the app on its action at once.
            Intent[] started = new Intent[1];
            // Each poll feeds another packet until the enter happens; getNextStartedActivity
            // removes what it returns, so an unrelated started intent is dropped and the next poll
            // checks the following one.
            waitUntil(() -> {
                EstimoteRadio.INSTANCE.receive(BeaconTestSupportKt.near(MAIN_HALL));
                started[0] = shadowOf(application).getNextStartedActivity();
                return started[0] != null && started[0].getIntExtra("ACTION_BEACONS", -1) == BeaconManager.ACTION_BEACONS;
            });
            // Robolectric records started activities without launching them, so the captured
            // intent is handed to the running activity here.
            app.pause().newIntent(started[0]).resume();
            waitUntil(() -> screen(app) instanceof EventDetailsFragment && texts().contains("Opening keynote"));

            // Behind, the partner area's enter shows the beacon's notification.
            app.pause();
            NotificationManager notifications = application.getSystemService(NotificationManager.class);
            waitUntil(() -> {
                EstimoteRadio.INSTANCE.receive(BeaconTestSupportKt.near(PARTNER_AREA));
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            });
            // Title and text come from the partner area beacon's event; the notification's
            // contentIntent holds the intent that a tap would send, which is delivered below.
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Kernel Labs", shadowOf(shown).getContentTitle().toString());
            assertEquals("Visit booth A1.", shadowOf(shown).getContentText().toString());
            // Its tap opens the beacon's dialog.
            app.newIntent(shadowOf(shown.contentIntent).getSavedIntent()).resume();
            waitUntil(() -> AppTestSupport.find("Visit booth A1.") != null
                    && AppTestSupport.find("Visit booth A1.").getRootView().findViewById(R.id.fragment_dialog_beacon_button) != null);
            // Its button opens the partner's details.
            AppTestSupport.find("Visit booth A1.").getRootView().findViewById(R.id.fragment_dialog_beacon_button).performClick();
            waitUntil(() -> screen(app) instanceof PartnerDetailsFragment);
            // Stops the beacon manager before the servers close at the end of the try block.
            BeaconManager.getInstance().stop();
        } finally {
            // Runs even when an assertion fails.
            System.clearProperty("estimote.cloud.url");
        }
    }

    private static Object screen(ActivityController<MainFragmentActivity> app) {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
