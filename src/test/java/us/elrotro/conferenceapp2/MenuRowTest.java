package us.elrotro.conferenceapp2;

import android.widget.ListView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;

import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class MenuRowTest {

    @Test
    public void aMenuRowOpensItsModulesFirstScreen() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());

            ListView menu = activity.findViewById(R.id.lista);
            int speakers = 0;
            while (!(menu.getAdapter().getItem(speakers) instanceof MenuModel)
                    || !((MenuModel) menu.getAdapter().getItem(speakers)).getLabel().equals("Speakers")) {
                speakers++;
            }
            menu.performItemClick(menu.getChildAt(speakers), speakers, speakers);
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SpeakersListFragment);

            waitUntil(() -> texts().contains("Ada Nowak"));
            assertTrue(texts().contains("Chief Architect"));
        }
    }
}
