/*
 * Drives the News module against a ConferenceServer. It opens the feed and checks items from
 * several sources with their dates. It taps a tweet row to check the view intent, then taps the
 * row's share button to check the text handed to the chooser. It then unticks the tweet source in
 * the drawer, leaves for Speakers and comes back. The second fetch must be answered 304, the tweet
 * must stay hidden and the source boxes must keep their state. checkBox finds a drawer check box
 * by its label.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static final String TWEET = "Keynote slides are online, see you at the workshops!";

    @Test
    public void theFeedOpensAndSharesItsItemsAndItsFilterHolds() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();
            NewsListFragment news = AppTestSupport.openMenuRow(activity, "News", NewsListFragment.class);

            // The feed of every source type, newest first, each with its date.
            waitUntil(() -> texts().contains(TWEET));
            assertTrue(texts().containsAll(java.util.List.of("Doors open", "Call for posters", "06 Dec 2025")));
            // The server logs each answer as status and path, so a single "200 news/15" means the
            // first open made exactly one fetch.
            assertEquals(java.util.List.of("200 news/15"), server.content().answers());

            // A tweet opens its address; it shares with the conference's hashtag.
            ListView list = news.getView().findViewById(R.id.listview);
            // getChildAt counts visible children, so child 1 is the row at position 1 only while
            // the list is scrolled to the top.
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals(server.url() + "pages/tweet-1702", shadowOf(activity).getNextStartedActivity().getDataString());
            list.getChildAt(1).findViewById(R.id.share_button).performClick();
            // The share button starts a chooser, and the real send intent sits inside it under
            // EXTRA_INTENT.
            Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("#oss2030: " + TWEET));

            // The drawer's twitter box hides the tweets.
            checkBox(activity, "@oss2030").performClick();
            waitUntil(() -> !texts().contains(TWEET));

            // Back in the module, the list comes from the store (the ETag still matches), and the
            // filter choice holds.
            AppTestSupport.openMenuRow(activity, "Speakers", SpeakersListFragment.class);
            AppTestSupport.openMenuRow(activity, "News", NewsListFragment.class);
            // Reopening must cause a second request, and waiting for it to be answered comes
            // before the list is read.
            waitUntil(() -> server.content().answers().size() == 2);
            waitUntil(() -> texts().contains("Doors open"));
            // A 304 on the same path means the request was answered as unchanged, so the list
            // shown is the stored one.
            assertEquals("304 news/15", server.content().answers().get(1));
            assertFalse(texts().contains(TWEET));
            assertFalse(checkBox(activity, "@oss2030").isChecked());
            assertTrue(checkBox(activity, "Summit blog").isChecked());
        }
    }

    /**
     * Only the direct children of the drawer's source_layout are scanned, so a check box nested
     * deeper is not found.
     */
    private static CheckBox checkBox(MainFragmentActivity activity, String label) {
        ViewGroup sources = activity.findViewById(R.id.drawer_content).findViewById(R.id.source_layout);
        for (int i = 0; i < sources.getChildCount(); i++) {
            View child = sources.getChildAt(i);
            if (child instanceof CheckBox && ((CheckBox) child).getText().toString().equals(label)) {
                return (CheckBox) child;
            }
        }
        // Fails the test instead of returning null when no label matches, so callers can chain
        // performClick safely.
        throw new AssertionError("no box " + label);
    }
}
