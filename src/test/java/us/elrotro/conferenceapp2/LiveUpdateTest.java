/*
 * Publishes an app update over the PusherServer and checks that the app applies it to the menu
 * background and announces it with a toast. The test first waits for the app to subscribe to the
 * app-1 channel, so the publish has a receiver. A second publish repeats the same layout, to check
 * that it leaves a single stored configuration row.
 */
package us.elrotro.conferenceapp2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ConferenceServer;
import standin.PusherServer;
import us.elrotro.conferenceapp2.model.ConfigModel;

import static org.junit.Assert.assertEquals;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdateTest {

    @Test
    public void anUpdateOnTheAppsChannelRestylesTheMenuOnceForEachChange() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer(); PusherServer pusher = AppTestSupport.startPusher()) {
            MainFragmentActivity activity = AppTestSupport.start();
            waitUntil(() -> pusher.isSubscribed("app-1"));
            String updated = RuntimeEnvironment.getApplication().getString(R.string.configuration_update_msg);

            JsonObject app = ConferenceServer.read("configuration.json").getAsJsonObject("app");
            app.getAsJsonObject("layout").addProperty("master_color", "#204060");
            // The test expects publish to report exactly one receiver.
            assertEquals(1, pusher.publish("app-1", "update", app.toString()));
            waitUntil(() -> updated.equals(ShadowToast.getTextOfLatestToast()));
            ListView menu = activity.findViewById(R.id.lista);
            assertEquals(Color.parseColor("#204060"), ((ColorDrawable) menu.getBackground()).getColor());

            // The same layout again changes nothing, and keeps the one row of the configuration.
            ShadowToast.reset();
            pusher.publish("app-1", "update", app.toString());
            waitUntil(() -> updated.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, ConfigModel.getAll().size());
        }
    }
}
