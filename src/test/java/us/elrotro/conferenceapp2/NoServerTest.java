/*
 * Starts the app while the ConferenceServer gives no answers, waits for the no-configuration
 * screen, then lets the server answer and taps the retry text. Answering is switched back on
 * before the tap, so the retry's request succeeds and the default agenda screen loads.
 */
package us.elrotro.conferenceapp2;

import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.NoConfigurationScreen;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;

import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.AppTestSupport.windows;

@RunWith(RobolectricTestRunner.class)
public class NoServerTest {

    @Test
    public void showsTheNoConfigurationScreenAndTriesAgainOnATap() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            server.setAnswering(false);
            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
            waitUntil(() -> NoConfigurationScreen.getInstance().isShowing());

            server.setAnswering(true);
            // The newest window is taken as the no-configuration screen, since it opened last.
            TextView retry = windows().get(windows().size() - 1).findViewById(R.id.no_conf_text);
            retry.performClick();
            waitUntil(() -> !NoConfigurationScreen.getInstance().isShowing());

            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventsListFragment);
            assertTrue(texts().contains("Opening keynote"));
        }
    }
}
