/*
 * Runs the app twice against the same ConferenceServer to check how a stored configuration is
 * reused. The first run downloads it and saves a tag. The second start is expected to get a 304
 * and still show the stored agenda. Then the server's configuration changes, and a pause/resume
 * must fetch it with a 200, store a new tag and rename the menu row.
 */
package us.elrotro.conferenceapp2;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class NextStartTest {

    @Test
    public void keepsTheStoredConfigurationWhileUnchangedAndTakesAChangedOne() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            ActivityController<MainFragmentActivity> first = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            String firstEtag = SharedPrefManager.getInstance().getString("PREF_LAST_CONF_DOWNLOAD_", "");
            // The first activity is fully destroyed so that the second start goes through startup
            // again rather than a resume.
            first.pause().stop().destroy();

            ActivityController<MainFragmentActivity> next = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            // Waits on the answer count rather than on the splash, since the list of answers is
            // what shows that the second request has come back.
            waitUntil(() -> server.configurationAnswers().size() == 2);
            assertEquals(Arrays.asList(200, 304), server.configurationAnswers());
            assertTrue(texts().contains("Opening keynote"));

            JsonObject changed = ConferenceServer.read("configuration.json");
            // Renames the second component; the test expects the new label at menu row 1.
            changed.getAsJsonArray("components").get(1).getAsJsonObject().addProperty("label", "Our speakers");
            server.setConfiguration(changed);
            next.pause().resume();
            // The toast signals that the changed configuration was applied; the assertions below
            // rely on it having appeared.
            waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.configuration_update_msg).equals(ShadowToast.getTextOfLatestToast()));

            assertEquals(Arrays.asList(200, 304, 200), server.configurationAnswers());
            assertNotEquals(firstEtag, SharedPrefManager.getInstance().getString("PREF_LAST_CONF_DOWNLOAD_", ""));
            MenuModel speakers = MenuManager.getInstance().getMenuRows().get(1);
            assertEquals("Our speakers", speakers.getLabel());
        }
    }
}
