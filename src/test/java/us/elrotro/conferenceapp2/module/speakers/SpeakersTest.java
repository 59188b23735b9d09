/*
 * Before each test, starts a fresh ConferenceServer, opens the Speakers list and taps its top row.
 * The server is closed after the test. The tests check that speaker's page: the bio, job details
 * and website link, the photo's preview dialog, and the events list leading to an event's details.
 * current reads the fragment now in the content frame, and the setup and the events test poll it
 * until navigation arrives.
 */
package us.elrotro.conferenceapp2.module.speakers;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    private ConferenceServer server;
    private MainFragmentActivity activity;
    private SpeakerFragment speaker;

    @Before
    public void openFirstSpeaker() throws Exception {
        // A new server each time means every test starts from the same served data.
        server = AppTestSupport.startServer();
        activity = AppTestSupport.start();
        SpeakersListFragment list = AppTestSupport.openMenuRow(activity, "Speakers", SpeakersListFragment.class);
        ListView rows = list.getView().findViewById(R.id.listview);
        waitUntil(() -> texts().contains("Ada Nowak"));
        // The list is only tapped after a speaker's name shows, so child 0 exists.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitUntil(() -> current() instanceof SpeakerFragment);
        speaker = (SpeakerFragment) current();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aSpeakersBioAndSocialLinkShow() {
        waitUntil(() -> texts().contains("Ada maintains a scheduler and two conference talks a year."));
        assertTrue(texts().containsAll(Arrays.asList("Kernel Labs", "Chief Architect", "Poland", "Website")));
        // header_text is the view that carries the website link.
        speaker.getView().findViewById(R.id.header_text).performClick();
        // startedActivity picks the started intent with ACTION_VIEW, and its data must be the
        // partner's page under the server's pages/ path.
        Intent web = AppTestSupport.startedActivity(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.url() + "pages/kernel-labs", web.getDataString());
    }

    @Test
    public void thePhotoOpensItsPreview() {
        speaker.getView().findViewById(R.id.speaker_photo).performClick();
        // The preview is a dialog, so it is found through ShadowDialog and not in the fragment's
        // views.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ImagePreviewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSpeakersEventOpensItsDetails() {
        ListView events = speaker.getView().findViewById(R.id.list);
        // Waiting for all three entries makes sure the adapter is filled before scrolling.
        waitUntil(() -> events.getCount() == 3);
        // setSelection(1) scrolls so that position 1 is at the top, and the following wait shows
        // that the keynote row is drawn.
        events.setSelection(1);
        waitUntil(() -> texts().contains("Opening keynote"));
        int row = 0;
        // Walks the visible child views until one has a TextView title reading "Opening keynote".
        // Rows with no such title, such as headers, are skipped.
        while (!(events.getChildAt(row).findViewById(R.id.title) instanceof TextView)
                || !((TextView) events.getChildAt(row).findViewById(R.id.title)).getText().toString().equals("Opening keynote")) {
            row++;
        }
        // Child indexes start at the first visible row, so the adapter position is that offset
        // plus getFirstVisiblePosition. For example, first visible position 1 and row 0 give
        // position 1.
        int position = events.getFirstVisiblePosition() + row;
        // The position also serves as the id passed with the click.
        events.performItemClick(events.getChildAt(row), position, position);
        waitUntil(() -> current() instanceof EventDetailsFragment);
        waitUntil(() -> texts().contains("Why open source keeps winning, and what comes next."));
    }
}
