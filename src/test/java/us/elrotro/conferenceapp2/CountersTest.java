/*
 * Checks that the menu badges mirror counters held by the ConferenceServer's services, and that
 * every services call carries the device's Android ID. The ID is stored in the secure settings
 * before the activity is built. The counters are set before startup; one is then raised, and a
 * pause/resume is expected to refetch it. badge reads from a freshly built row view for the label,
 * so the result does not depend on which rows are on screen.
 */
package us.elrotro.conferenceapp2;

import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.menu.MenuModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class CountersTest {

    private static final String DEVICE_ID = "4f7e2a19c3b85d60";

    @Test
    public void theMenusBadgesShowTheServersCountsOnEachResumeAndEveryCallCarriesTheDeviceId() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            // Must come before the activity is built, so that even the first calls find this ID.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
            // The test pairs the social_feed counter with the News row and the inbox counter with
            // the Inbox row; the first argument is passed as given.
            server.services().setCounter("15", "social_feed", 3);
            server.services().setCounter("22", "inbox", 2);
            ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            waitUntil(() -> "3".equals(badge(app.get(), "News")) && "2".equals(badge(app.get(), "Inbox")));

            server.services().setCounter("15", "social_feed", 7);
            // A pause and resume is the only trigger here; the new count 7 is expected without
            // restarting the activity.
            app.pause().resume();
            waitUntil(() -> "7".equals(badge(app.get(), "News")));

            List<Map<String, List<String>>> calls = server.services().headers();
            assertFalse(calls.isEmpty());
            for (Map<String, List<String>> headers : calls) {
                // A call passes when any of its header values contains the ID; the header's name
                // is not checked.
                assertTrue(headers.values().stream().anyMatch(values -> values.contains(DEVICE_ID)));
            }
        }
    }

    /** The badge's text on the menu row of this label (scrolled to), or null while it shows none. */
    private static String badge(MainFragmentActivity activity, String label) {
        ListView menu = activity.findViewById(R.id.lista);
        for (int position = 0; position < menu.getAdapter().getCount(); position++) {
            Object item = menu.getAdapter().getItem(position);
            if (item instanceof MenuModel && ((MenuModel) item).getLabel().equals(label)) {
                // Passing null as the recycled view makes the adapter build a new row, so
                // off-screen rows are read the same way as visible ones.
                View row = menu.getAdapter().getView(position, null, menu);
                TextView badge = row.findViewById(R.id.badge);
                // Only the first row with the label is inspected; a badge that is missing, not
                // visible, or inside a hidden parent yields null.
                return badge != null && badge.getVisibility() == View.VISIBLE && ((View) badge.getParent()).getVisibility() == View.VISIBLE
                        ? badge.getText().toString() : null;
            }
        }
        // Null as well when no row carries the label.
        return null;
    }
}
