/*
 * Starts the app on a fresh install against the ConferenceServer and checks the whole first run:
 * splash with progress, one configuration download, the stored result, the default screen and the
 * menu. The splash dialog is grabbed right after setup, before the wait, so that it can be checked
 * as hidden afterwards.
 */
package us.elrotro.conferenceapp2;

import android.app.Dialog;
import android.widget.ListView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.configuration.UpdateConfigurationProgressEvent;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;
import us.elrotro.conferenceapp2.module.menu.MenuModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void downloadsTheConfigurationThenShowsTheDefaultModuleAndTheMenu() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
            // The splash is expected to be the first dialog shown after setup.
            Dialog splash = ShadowDialog.getShownDialogs().get(0);
            assertNotNull(splash.findViewById(R.id.progress));

            waitUntil(() -> !SplashScreen.getInstance().isShowing());

            assertFalse(splash.isShowing());
            UpdateConfigurationProgressEvent progress = EventBus.getDefault().getStickyEvent(UpdateConfigurationProgressEvent.class);
            // The sticky progress event keeps its last state after the splash closes, so equal
            // counts mean every item finished.
            assertEquals(progress.getAllItemsCount(), progress.getItemsCounter());
            // Exactly one configuration request, answered with 200; a retry or a 304 would change
            // this list.
            assertEquals(Collections.singletonList(200), server.configurationAnswers());
            // A value saved under this key marks the download; NextStartTest compares it between
            // runs.
            assertFalse(SharedPrefManager.getInstance().getString("PREF_LAST_CONF_DOWNLOAD_", "").isEmpty());
            assertNotNull(ConfigModel.getByAppId("1"));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventsListFragment);
            assertTrue(texts().contains("Opening keynote"));
            ListView menu = activity.findViewById(R.id.lista);
            List<String> menuLabels = new ArrayList<>();
            // Rows that are not MenuModel are skipped, so the 23 counts only the module rows.
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                if (menu.getAdapter().getItem(i) instanceof MenuModel) {
                    menuLabels.add(((MenuModel) menu.getAdapter().getItem(i)).getLabel());
                }
            }
            assertEquals(23, menuLabels.size());
            assertTrue(menuLabels.containsAll(Arrays.asList("Agenda", "Speakers", "Partners", "Venues", "News", "About")));
        }
    }
}
