/*
 * Drives the search on the mother start screen against the server that AppTestSupport starts. Text
 * typed into the start field passes to the list's own field, an editor search action sends it, and
 * each test then waits for list rows or for the empty state. The server records the queries it
 * receives, so a test can tell a search that was refused before any call from one that was sent
 * and found nothing. The list and the empty view are looked up once, after the activity is built,
 * and every check reads the rows through MotherScreen.
 */
package us.elrotro.conferenceapp2.mother;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** The mother build: finding a conference by a search on the conference server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MotherSearchTest {

    private ConferenceServer server;
    private MotherActivity activity;
    private ListView list;
    private View emptyView;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startServer();
        activity = Robolectric.buildActivity(MotherActivity.class).setup().get();
        list = activity.findViewById(R.id.conference_list);
        emptyView = MotherScreen.emptyView(list);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void aQueryOfThreeOrMoreCharactersAsksTheServerAndListsWhatMatches() {
        EditText search = typeInTheSearchField("Summit");
        // onEditorAction with IME_ACTION_SEARCH acts as a press of the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Three rows means two conferences with the Past events heading between them, as the next
        // checks spell out.
        waitUntil(() -> MotherScreen.rows(list).size() == 3);
        assertEquals(Collections.singletonList("Summit"), server.mother().queries());
        // Rows are compared in the order shown, heading included, so any change in sorting or
        // sectioning fails this check.
        assertEquals(Arrays.asList("Open Source Summit 2030", "Past events", "Open Source Summit 2020"), MotherScreen.rows(list));
        assertEquals(View.GONE, emptyView.getVisibility());
    }

    @Test
    public void aShorterQueryAsksNothing() {
        // Two characters, one below the three that a search needs according to this class's test
        // names.
        EditText search = typeInTheSearchField("Su");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.mother_toast_characters), ShadowToast.getTextOfLatestToast());
        // Idling after the toast lets any posted work run, so the empty query list shows that no
        // request was ever started, not just that none had been sent yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.mother().queries().isEmpty());
        assertTrue(MotherScreen.rows(list).isEmpty());
    }

    @Test
    public void aQueryThatMatchesNothingShowsTheEmptyState() {
        EditText search = typeInTheSearchField("Nowhere");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The test waits on the empty view rather than on rows, because a search that matches
        // nothing leaves no rows to count.
        waitUntil(() -> emptyView.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("Nowhere"), server.mother().queries());
        assertTrue(MotherScreen.rows(list).isEmpty());
        // The empty view is cast to TextView, so the empty_layout view must itself be a TextView.
        assertEquals(activity.getString(R.string.mother_no_conference_results),
                ((TextView) emptyView).getText().toString());
    }

    @Test
    public void theDemoQueryListsTheDemoConference() {
        // Typing nothing only opens the list, so the query comes from the demo menu item alone.
        typeInTheSearchField("");
        shadowOf(activity).clickMenuItem(R.id.demo);
        waitUntil(() -> MotherScreen.rows(list).size() == 1);
        // The demo item sends a fixed query of its own, not the search field's empty text.
        assertEquals(Collections.singletonList("system-demo-en"), server.mother().queries());
        assertEquals(Collections.singletonList("Demo Day"), MotherScreen.rows(list));
    }

    /**
     * Types into the start screen's search field: its focus moves the buttons away and shows the
     * list, whose own search field takes the text. Returns the list's search field.
     */
    private EditText typeInTheSearchField(String text) {
        EditText search = activity.findViewById(R.id.search);
        search.setText(text);
        search.requestFocus();
        // Two seconds of looper time let the delayed change that follows focus run, which hides
        // the buttons and shows the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The header row alone is enough to make getChildCount positive, which is all the caller
        // needs to reach list_search and list_qr_scan.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        EditText listSearch = list.findViewById(R.id.list_search);
        // The list's field must already hold the typed text, so the two fields are kept in step;
        // typing "" gives an empty field.
        assertEquals(text, listSearch.getText().toString());
        return listSearch;
    }
}
