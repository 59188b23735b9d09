/*
 * Checks the practical-info pages, whose rows open a WebViewFragment either from HTML content or
 * from an address on the server. The Wi-Fi page is checked through the HTML handed to
 * loadDataWithBaseURL. Getting there is checked through the URL given to loadUrl. Both are read
 * from Robolectric's ShadowWebView. page() waits until the content frame holds a WebViewFragment
 * whose webView is set, because both appear only after the tap.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.support.v4.app.Fragment;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.module.Screens.back;
import static us.elrotro.conferenceapp2.module.Screens.tapRow;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

    @Test
    public void theModulesPagesOpenByContentAndByAddress() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();
            AppTestSupport.openMenuRow(activity, "Practical info", WebViewCategoryListFragment.class);
            assertTrue(texts().containsAll(List.of("Wi-Fi", "Getting there")));

            // A page of HTML content.
            tapRow("Wi-Fi");
            // The shadow records the last data load, so the page's HTML can be searched without
            // rendering it.
            ShadowWebView page = shadowOf(page(activity));
            assertTrue(page.getLastLoadDataWithBaseURL().data.contains("password: opensource"));

            // A page by its address.
            back(activity);
            // Going back must return to the category list before the second row can be tapped.
            waitUntil(() -> current(activity) instanceof WebViewCategoryListFragment);
            tapRow("Getting there");
            // The address is built from server.url(), so this page loads from the running server.
            assertEquals(server.url() + "pages/getting-there", shadowOf(page(activity)).getLastLoadedUrl());
        }
    }

    private static Fragment current(MainFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static HTML5WebView page(MainFragmentActivity activity) {
        // Both conditions are needed: the fragment can replace the list before its webView field
        // has been set.
        waitUntil(() -> current(activity) instanceof WebViewFragment && ((WebViewFragment) current(activity)).webView != null);
        return ((WebViewFragment) current(activity)).webView;
    }
}
