/*
 * Walks the media module from the side menu. It covers the category list, the photo grid with its
 * full-screen pager, a video and a podcast that open as viewing intents, and a second visit to the
 * photos that the server answers with 304. The helper current reads the fragment in the main
 * content frame, and grid waits until that fragment is the photo grid holding its three photos.
 * Screens supplies the row taps, the back presses and the view lookups.
 */
package us.elrotro.conferenceapp2.module.media;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.module.Screens.back;
import static us.elrotro.conferenceapp2.module.Screens.near;
import static us.elrotro.conferenceapp2.module.Screens.tapRow;
import static us.elrotro.conferenceapp2.module.Screens.started;
import static us.elrotro.conferenceapp2.module.Screens.text;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void photosVideosAndSoundsOfTheCategories() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();
            AppTestSupport.openMenuRow(activity, "Media", MediaCategoryFragment.class);
            // The three categories that the server offers.
            assertTrue(texts().containsAll(List.of("Photos", "Videos", "Podcasts")));

            // The photo grid, and its full-screen pager turned by the page's arrow.
            tapRow("Photos");
            GridView grid = grid(activity);
            // performItemClick with position 1 and id 1 opens the second photo, so the pager
            // starts on item 1 and reads "2 of 3".
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            ViewPager pager = current(activity).getView().findViewById(R.id.pager);
            waitUntil(() -> texts().contains("2 of 3"));
            assertEquals(1, pager.getCurrentItem());
            // near finds the next button beside the "2 of 3" text, and tapping it moves to item 2,
            // the last of three.
            near(text("2 of 3"), R.id.next_button).performClick();
            waitUntil(() -> pager.getCurrentItem() == 2);

            // Back closes the pager, then the grid; a video opens in its viewer.
            back(activity);
            assertEquals(View.GONE, pager.getVisibility());
            back(activity);
            waitUntil(() -> current(activity) instanceof MediaCategoryFragment);
            tapRow("Videos");
            waitUntil(() -> texts().contains("Panel talk"));
            tapRow("Keynote recording");
            // The video opens as an intent whose data is its page under the server's url.
            assertEquals(server.url() + "pages/video-1811", started(activity).getDataString());

            // The sounds, each with its source's colour.
            back(activity);
            waitUntil(() -> current(activity) instanceof MediaCategoryFragment);
            tapRow("Podcasts");
            waitUntil(() -> texts().contains("Interviews from the hallway"));
            // near finds the photo view in the same row as the title.
            CustomCircularImageView photo = (CustomCircularImageView) near(text("Summit podcast #2"), R.id.photo);
            // borderColor is private, so it is read through reflection.
            Field border = CustomCircularImageView.class.getDeclaredField("borderColor");
            border.setAccessible(true);
            // The border takes the colour of the podcast's source, here media_source_mixcloud.
            assertEquals(activity.getResources().getColor(R.color.media_source_mixcloud), border.get(photo));
            tapRow("Summit podcast #1");
            Intent sound = started(activity);
            assertEquals(server.url() + "pages/sound-1821", sound.getDataString());
            assertEquals("audio/*", sound.getType());

            // Back in the photos, the ETag still matches and the stored photos show.
            back(activity);
            waitUntil(() -> current(activity) instanceof MediaCategoryFragment);
            tapRow("Photos");
            // answers() records each response as a status and a path; a 304 means the ETag the app
            // sent still matched.
            waitUntil(() -> server.content().answers().contains("304 media/16/photos/701"));
            // With nothing new sent, the grid still shows the three photos stored on the first
            // visit.
            assertEquals(3, grid(activity).getAdapter().getCount());
        }
    }

    private static Fragment current(MainFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static GridView grid(MainFragmentActivity activity) {
        // The test waits until the grid has drawn three children, so that getChildAt(1) in the
        // test is not null.
        waitUntil(() -> current(activity) instanceof PhotoMediaGridFragment && current(activity).getView() != null
                && ((GridView) current(activity).getView().findViewById(R.id.gridview)).getChildCount() == 3);
        return current(activity).getView().findViewById(R.id.gridview);
    }
}
