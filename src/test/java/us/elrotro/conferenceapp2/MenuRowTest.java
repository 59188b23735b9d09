/*
 * Opens the Speakers row from the menu and checks that the speakers list fills with data from the
 * ConferenceServer.
 */
package us.elrotro.conferenceapp2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;

import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class MenuRowTest {

    @Test
    public void aMenuRowOpensItsModulesFirstScreen() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();
            AppTestSupport.openMenuRow(activity, "Speakers", SpeakersListFragment.class);

            // The list loads after the fragment opens, so the first text is waited for; the second
            // text is then checked once.
            waitUntil(() -> texts().contains("Ada Nowak"));
            assertTrue(texts().contains("Chief Architect"));
        }
    }
}
