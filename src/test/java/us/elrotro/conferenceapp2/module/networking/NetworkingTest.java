/*
 * Tests the networking shoutbox against one ConferenceServer and one PusherServer shared by the
 * whole class. The first @Before starts them, and @AfterClass closes them. Before each test Ada
 * signs in, or stays signed in from the test before, and the shoutbox opens on its latest page.
 * After each test the app moves to the attendees list. Messages are posted through
 * server.messages, which publishes them through the pusher server, and kept waits for a message to
 * reach the server's store. Since the program and the messages go on from test to test, each test
 * looks for its own texts.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.view.Gravity;
import android.view.View;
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

import standin.ConferenceServer;
import standin.MessageCalls;
import standin.PusherServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.Screens;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.networking.shoutbox.ShoutboxFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** One server for the class, a run of the program that goes on from test to test. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    /**
     * Static so that the servers serve every test of the class; null until the first test's setup
     * starts them.
     */
    private static ConferenceServer server;
    private static PusherServer pusher;
    private MainFragmentActivity activity;
    /**
     * Account ids returned by addAccount, compared with the from_id of the messages the server
     * keeps.
     */
    private static String ada;
    private static String bruno;
    private ShoutboxFragment shoutbox;
    private ListView messages;

    @Before
    public void openTheShoutbox() throws Exception {
        // The servers start once, during the first test's setup.
        if (server == null) {
            startServers();
        }
        // startSignedIn signs in only when no user is signed in, so later tests reuse Ada's
        // session.
        activity = SignIn.startSignedIn("ada@summit.example", "secret-1").get();
        shoutbox = AppTestSupport.openMenuRow(activity, "Networking", ShoutboxFragment.class);
        messages = shoutbox.getView().findViewById(R.id.listview);
        // The wait lasts until at least MessageCalls.PAGE messages are listed, a full first page.
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() >= MessageCalls.PAGE);
    }

    /**
     * Leaves the shoutbox for another module, as a user does: a shoutbox left open would still
     * take the channel changes of the next test's.
     */
    @After
    public void leaveTheShoutbox() {
        // Opening Attendees replaces the shoutbox, and waitForTheAppsWork lets the app's pending
        // work finish before the next test.
        AppTestSupport.openMenuRow(activity, "Attendees", UsersListFragment.class);
        AppTestSupport.waitForTheAppsWork();
    }

    /** The message kept by the server with this text. */
    private static JsonObject kept(String text) {
        // The first wait makes sure a match exists, so the findFirst().get() that follows does not
        // throw.
        waitUntil(() -> server.messages.messages().stream().anyMatch(m -> m.get("text").getAsString().equals(text)));
        return server.messages.messages().stream().filter(m -> m.get("text").getAsString().equals(text)).findFirst().get();
    }

    private static void startServers() throws Exception {
        server = AppTestSupport.startServer();
        pusher = AppTestSupport.startPusher();
        // From here on, each posted message is also published through the pusher server.
        server.messages.setPusher(pusher);
        ada = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        bruno = server.accounts().addAccount("bruno@summit.example", "secret-2", "Bruno Silva");
        // Bruno posts twelve messages, "General 1" to "General 12", on channel 1101; the paging
        // test needs them to fill more than one page.
        for (int i = 1; i <= 12; i++) {
            server.messages.post("21", "1101", bruno, null, "General " + i);
        }
    }

    @AfterClass
    public static void stopServers() {
        pusher.close();
        server.close();
    }

    @Test
    public void theLatestPageShowsAndOlderMessagesComeOnScrollingUp() {
        // Only the latest page shows at first.
        assertEquals(MessageCalls.PAGE, messages.getAdapter().getCount());
        // Scrolling to row 0 makes the list ask for older messages.
        AppTestSupport.scrollTo(messages, 0);
        waitUntil(() -> messages.getAdapter().getCount() > MessageCalls.PAGE);
        // Near the top the list asks once more for older messages, and its answer, empty, moves the
        // list to the row that was last in view: the user scrolls up again once it has come.
        AppTestSupport.scrollTo(messages, 0);
        AppTestSupport.waitForTheAppsWork();
        AppTestSupport.scrollTo(messages, 0);
        waitUntil(() -> texts().contains("General 1"));
    }

    @Test
    public void aTextIsPostedAndAnEmptyOneCannotBe() {
        EditText text = shoutbox.getView().findViewById(R.id.send_edit);
        // The send button stays gone while the text is empty, so an empty text cannot be sent.
        assertEquals(View.GONE, shoutbox.getView().findViewById(R.id.send_text_button).getVisibility());
        text.setText("Hello everyone");
        shoutbox.getView().findViewById(R.id.send_text_button).performClick();
        JsonObject sent = kept("Hello everyone");
        // The message is sent as Ada, on the channel that the shoutbox opens on.
        assertEquals(ada, sent.get("from_id").getAsString());
        assertEquals("1101", sent.get("channel_id").getAsString());
        waitUntil(() -> texts().contains("Hello everyone"));
    }

    @Test
    public void aMessagePublishedOnTheChannelShowsAtOnce() {
        // A message published before the app subscribes to channel-1101 would not reach it.
        waitUntil(() -> pusher.isSubscribed("channel-1101"));
        server.messages.post("21", "1101", bruno, null, "Coffee in the hall");
        waitUntil(() -> texts().contains("Coffee in the hall"));
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndShows() throws Exception {
        shoutbox.getView().findViewById(R.id.send_photo_button).performClick();
        AppTestSupport.pickPicture(activity);
        waitUntil(() -> server.messages.messages().stream().anyMatch(m -> m.getAsJsonObject("file").has("file_url")));
        JsonObject sent = server.messages.messages().stream().filter(m -> m.getAsJsonObject("file").has("file_url")).findFirst().get();
        assertEquals(ada, sent.get("from_id").getAsString());
        assertEquals("1101", sent.get("channel_id").getAsString());
        // The file name is whatever follows the last slash of file_url.
        String name = sent.getAsJsonObject("file").get("file_url").getAsString().replaceAll(".*/", "");
        // The picture chosen (40 by 30) is the one uploaded.
        assertEquals(40.0 / 30, sent.getAsJsonObject("file").get("ratio").getAsDouble(), 0.01);
        // The sent message shows the photo that the server keeps.
        waitUntil(() -> server.accounts().calls().contains("GET /photos/" + name));
    }

    @Test
    public void aChosenChannelShowsOnlyItsMessages() {
        // The message is posted on channel 1102 before the channel is chosen, so it arrives with
        // that channel's first page.
        server.messages.post("21", "1102", bruno, null, "Kernel talk at three");
        // The drawer at the end lists the channels.
        Screens.openDrawer(Gravity.END);
        Screens.settle();
        Screens.text("Cloud & systems").performClick();
        // The header shows the chosen channel's name in capitals.
        waitUntil(() -> texts().contains("Kernel talk at three") && texts().contains("CLOUD & SYSTEMS"));
        // Only the one message of channel 1102 shows, none of those on 1101.
        assertEquals(1, messages.getAdapter().getCount());
        // A message published on the chosen channel shows at once.
        waitUntil(() -> pusher.isSubscribed("channel-1102"));
        server.messages.post("21", "1102", bruno, null, "Room changed to B");
        waitUntil(() -> texts().contains("Room changed to B"));
    }
}
