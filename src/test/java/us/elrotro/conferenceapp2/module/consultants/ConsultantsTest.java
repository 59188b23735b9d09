/*
 * Tests the ask-an-expert screens against one conference server and one push server shared by the
 * whole class. The first @Before call starts both, routes the server's chat messages through the
 * push server and adds the account the tests sign in with. Every test then signs in anew and opens
 * the consultants menu row. The chat tests read what the app sent from the server's stored
 * messages and feed replies through server.messages.reply. No method order is fixed, so each test
 * opens the screens it needs by itself.
 */
package us.elrotro.conferenceapp2.module.consultants;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.ConferenceServer;
import standin.PusherServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.login.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** One server for the class, a run of the program that goes on from test to test. */
@RunWith(RobolectricTestRunner.class)
public class ConsultantsTest {

    /**
     * Static so that one server serves all tests; closed in stopServers.
     */
    private static ConferenceServer server;
    private static PusherServer pusher;
    private MainFragmentActivity activity;
    private static String ada;
    private ConsultantsListFragment list;

    @Before
    public void openTheConsultants() throws Exception {
        // Starts the servers only for the first test.
        if (server == null) {
            startServers();
        }
        activity = SignIn.startSignedIn("ada@summit.example", "secret-1").get();
        list = AppTestSupport.openMenuRow(activity, "Ask an expert", ConsultantsListFragment.class);
    }

    private static void startServers() throws Exception {
        server = AppTestSupport.startServer();
        pusher = AppTestSupport.startPusher();
        // Links the server's messages to the push server, so replies can reach an open chat over
        // the push channel.
        server.messages.setPusher(pusher);
        // The account id that later assertions compare with user_id, and that the push channel
        // name is built from.
        ada = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
    }

    @After
    public void letTheLastStepsWorkComeBack() {
        AppTestSupport.waitForTheAppsWork();
    }

    @AfterClass
    public static void stopServers() {
        pusher.close();
        server.close();
    }

    /** A message row shows the text after its author's name. */
    private static boolean shows(String text) {
        // endsWith rather than equals, because a row's text begins with its author's name.
        return texts().stream().anyMatch(t -> t.endsWith(text));
    }

    /** Scrolls the chat down to its last message. */
    private static boolean atTheBottom(ListView messages) {
        // Always returns true so it can be chained before a check inside waitUntil; it scrolls
        // again on every poll because new messages lengthen the list.
        AppTestSupport.scrollTo(messages, messages.getCount() - 1);
        return true;
    }

    /** Opens the chat of the consultant of this row. */
    private ConsultantChatFragment openTheChat(int row) {
        // The rows exist only after the list has loaded, which the first consultant's name shows.
        waitUntil(() -> texts().contains("Help desk"));
        ListView rows = list.getView().findViewById(R.id.listview);
        // Row 0 opens the consultant with id 1201 and row 1 the one with id 1202, as the chat
        // tests assert.
        rows.performItemClick(rows.getChildAt(row), row, row);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConsultantChatFragment);
        return (ConsultantChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theConsultantsAreListed() {
        waitUntil(() -> texts().containsAll(Arrays.asList("Help desk", "Tickets, badges and lost property.", "Licensing expert")));
    }

    @Test
    public void aConsultantWhoseColourTheServerClearsIsStillListed() throws Exception {
        waitUntil(() -> texts().contains("Help desk"));
        // A fresh copy of the stored configuration, in which only the first consultant is changed.
        JsonObject configuration = ConferenceServer.read("configuration.json");
        JsonObject helpDesk = configuration.getAsJsonArray("components_consultants").get(0).getAsJsonObject()
                .getAsJsonArray("consultants").get(0).getAsJsonObject();
        // An empty colour string is the case the list must still show.
        helpDesk.addProperty("color", "");
        helpDesk.addProperty("description", "Tickets and badges.");
        server.setConfiguration(configuration);
        try {
            // Reloads while the list is open; the new description showing up proves the list was
            // rebuilt.
            MainFragmentActivity.reloadConfiguration();
            waitUntil(() -> texts().contains("Tickets and badges."));
            assertTrue(texts().containsAll(Arrays.asList("Help desk", "Licensing expert")));
        } finally {
            // Puts the original configuration back on the server even when a check fails, so other
            // tests see the original consultants.
            server.setConfiguration(ConferenceServer.read("configuration.json"));
        }
    }

    @Test
    public void aChatWithAConsultantSendsTextsAndShowsRepliesAtOnce() {
        // Twelve replies, two more than the chat's first load shows.
        for (int i = 1; i <= 12; i++) {
            server.messages.reply("26", "1201", ada, "Note " + i);
        }
        ConsultantChatFragment chat = openTheChat(0);
        ListView messages = chat.getView().findViewById(R.id.listview);
        waitUntil(() -> shows("Note 12"));
        // The first load holds 10 of the 12 messages; scrolling to position 0 fetches the
        // remaining 2.
        assertEquals(10, messages.getAdapter().getCount());
        AppTestSupport.scrollTo(messages, 0);
        waitUntil(() -> messages.getAdapter().getCount() == 12);

        ((EditText) chat.getView().findViewById(R.id.send_edit)).setText("Where is the cloakroom?");
        chat.getView().findViewById(R.id.send_text_button).performClick();
        // Found by its text, because the server also holds the twelve replies.
        waitUntil(() -> server.messages.messages().stream().anyMatch(m -> m.get("text").getAsString().equals("Where is the cloakroom?")));
        JsonObject sent = server.messages.messages().stream().filter(m -> m.get("text").getAsString().equals("Where is the cloakroom?")).findFirst().get();
        assertEquals("1201", sent.get("consultant_id").getAsString());
        assertEquals(ada, sent.get("user_id").getAsString());
        waitUntil(() -> atTheBottom(messages) && shows("Where is the cloakroom?"));

        // The channel name joins consultant id 1201 and ada's id; waiting for the subscription
        // ensures the reply below is sent while the app listens on it.
        waitUntil(() -> pusher.isSubscribed("consultants-1201-" + ada));
        server.messages.reply("26", "1201", ada, "Next to the entrance");
        waitUntil(() -> atTheBottom(messages) && shows("Next to the entrance"));
    }

    @Test
    public void aPhotoIsSentToAConsultantAndShows() throws Exception {
        ConsultantChatFragment chat = openTheChat(1);
        chat.getView().findViewById(R.id.send_photo_button).performClick();
        AppTestSupport.pickPicture(activity);
        // The upload is finished once a stored message carries file.file_url; the chat is with
        // consultant 1202, opened from row 1.
        waitUntil(() -> server.messages.messages().stream().anyMatch(m -> m.getAsJsonObject("file").has("file_url")));
        JsonObject sent = server.messages.messages().stream().filter(m -> m.getAsJsonObject("file").has("file_url")).findFirst().get();
        assertEquals("1202", sent.get("consultant_id").getAsString());
        assertEquals(ada, sent.get("user_id").getAsString());
        assertEquals("user", sent.get("sender").getAsString());
        // Keeps the part after the last slash; for example, a URL ending in /photos/p1.jpg gives
        // p1.jpg.
        String name = sent.getAsJsonObject("file").get("file_url").getAsString().replaceAll(".*/", "");
        // The sent message shows the photo that the server keeps.
        waitUntil(() -> server.accounts().calls().contains("GET /photos/" + name));
    }
}
