package us.elrotro.conferenceapp2.module.inbox;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.ConferenceServer;
import standin.MessageCalls;
import standin.PusherServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.Screens;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.networking.private_messages.InboxFragment;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** One server for the class, a run of the program that goes on from test to test, in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InboxTest {

    /**
     * Static so that one server and its seeded messages outlive every test.
     */
    private static ConferenceServer server;
    private static PusherServer pusher;
    /**
     * A new activity for each test, from a fresh sign-in.
     */
    private MainFragmentActivity activity;
    /**
     * Ids of the user and of the thread's partner, checked as sender and receiver of sent
     * messages.
     */
    private static String ada;
    private static String bruno;
    private InboxFragment inbox;

    @Before
    public void openTheInbox() throws Exception {
        // Starts both servers only on the first test; the static fields keep them for the rest.
        if (server == null) {
            startServers();
        }
        activity = SignIn.startSignedIn("ada@summit.example", "secret-1").get();
        inbox = AppTestSupport.openMenuRow(activity, "Inbox", InboxFragment.class);
    }

    private static void startServers() throws Exception {
        server = AppTestSupport.startServer();
        pusher = AppTestSupport.startPusher();
        // Wires the message store to the push server, so the server can push a posted message to
        // subscribed apps.
        server.messages.setPusher(pusher);
        ada = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        bruno = server.accounts().addAccount("bruno@summit.example", "secret-2", "Bruno Silva");
        String carla = server.accounts().addAccount("carla@summit.example", "secret-3", "Carla Rossi");
        // The third account's two-way exchange with the user, read both ways in the last test.
        server.messages.post("21", null, carla, ada, "Welcome, Ada");
        server.messages.post("21", null, ada, carla, "Thanks, Carla");
        // Eleven older messages, so that with the next one this chat spans more than one page.
        for (int i = 1; i <= 11; i++) {
            server.messages.post("21", null, bruno, ada, "Earlier " + i);
        }
        // Posted last, so it is the thread's newest message, the one its inbox row shows.
        server.messages.post("21", null, bruno, ada, "Hi Ada, lunch?");
    }

    @After
    public void letTheLastStepsWorkComeBack() {
        // Lets the app's pending work finish before the next test signs in again.
        AppTestSupport.waitForTheAppsWork();
    }

    @AfterClass
    public static void stopServers() {
        // Both servers stop once, after the last test.
        pusher.close();
        server.close();
    }

    /** A message row shows the text after its author's name. */
    private static boolean shows(String text) {
        // True if any visible text ends with the given one; a message that merely ends with it
        // also matches.
        return texts().stream().anyMatch(t -> t.endsWith(text));
    }

    /** Opens the chat of the inbox's thread, Bruno's. */
    private UserDirectChatFragment openTheChat() {
        waitUntil(() -> texts().contains("Bruno Silva"));
        ListView threads = inbox.getView().findViewById(R.id.listview);
        // performItemClick takes the row view, its position and its id; the first child is
        // position 0 while the list is unscrolled.
        threads.performItemClick(threads.getChildAt(0), 0, 0);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserDirectChatFragment);
        return (UserDirectChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aListOfTheThreadsShows() {
        // The thread row shows its newest message.
        waitUntil(() -> texts().contains("Bruno Silva") && texts().contains("Hi Ada, lunch?"));
    }

    @Test
    public void aThreadOpensTheChatWhereTextsGoAndLiveMessagesCome() {
        UserDirectChatFragment chat = openTheChat();
        waitUntil(() -> shows("Hi Ada, lunch?"));

        ((EditText) chat.getView().findViewById(R.id.send_edit)).setText("Yes, at noon");
        chat.getView().findViewById(R.id.send_text_button).performClick();
        // Each stored message is JSON with text, from_id and to_id fields; the sent text is found
        // among them.
        waitUntil(() -> server.messages.messages().stream().anyMatch(m -> m.get("text").getAsString().equals("Yes, at noon")));
        JsonObject sent = server.messages.messages().stream().filter(m -> m.get("text").getAsString().equals("Yes, at noon")).findFirst().get();
        assertEquals(ada, sent.get("from_id").getAsString());
        assertEquals(bruno, sent.get("to_id").getAsString());
        waitUntil(() -> shows("Yes, at noon"));

        // The message is posted only once the app listens on the chat's channel, named from the
        // user's id and then the partner's, so that it arrives by push.
        waitUntil(() -> pusher.isSubscribed("direct-" + ada + "-" + bruno));
        server.messages.post("21", null, bruno, ada, "See you there");
        waitUntil(() -> shows("See you there"));
    }

    @Test
    public void aLongChatLoadsItsOlderPagesOnScrollingUp() {
        UserDirectChatFragment chat = openTheChat();
        ListView messages = chat.getView().findViewById(R.id.listview);
        // Opening loads only the first page: the count reaches PAGE and stays there.
        waitUntil(() -> messages.getAdapter().getCount() >= MessageCalls.PAGE);
        assertEquals(MessageCalls.PAGE, messages.getAdapter().getCount());
        // Scrolling to the top loads the older page; the two messages left over make PAGE + 2,
        // with the oldest first.
        AppTestSupport.scrollTo(messages, 0);
        waitUntil(() -> messages.getAdapter().getCount() == MessageCalls.PAGE + 2);
        assertEquals("Earlier 1", ((MessageModel) messages.getAdapter().getItem(0)).getMessage());
    }

    @Test
    public void aPhotoIsSentInTheChatAndShows() throws Exception {
        UserDirectChatFragment chat = openTheChat();
        chat.getView().findViewById(R.id.send_photo_button).performClick();
        // Answers the picker that the photo button opened.
        AppTestSupport.pickPicture(activity);
        // A photo message is one whose file object has a file_url, set once the upload is stored.
        waitUntil(() -> server.messages.messages().stream().anyMatch(m -> m.getAsJsonObject("file").has("file_url")));
        JsonObject sent = server.messages.messages().stream().filter(m -> m.getAsJsonObject("file").has("file_url")).findFirst().get();
        assertEquals(ada, sent.get("from_id").getAsString());
        assertEquals(bruno, sent.get("to_id").getAsString());
        // The greedy pattern strips everything through the last slash, leaving the file's name.
        String name = sent.getAsJsonObject("file").get("file_url").getAsString().replaceAll(".*/", "");
        // The sent message shows the photo that the server keeps.
        waitUntil(() -> server.accounts().calls().contains("GET /photos/" + name));
    }

    @Test
    public void everyTwoWayConversationIsListedOnceAfterItsChatWasRead() {
        // Each chat stores its messages both ways; the inbox then lists each person once.
        for (String name : new String[]{"Bruno Silva", "Carla Rossi"}) {
            // The expected last message differs per chat: the pushed one from an earlier test, or
            // the user's reply to the third account.
            Screens.tapRow(name);
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserDirectChatFragment);
            waitUntil(() -> shows(name.startsWith("Bruno") ? "See you there" : "Thanks, Carla"));
            // Back must land on the inbox before the next row is tapped.
            Screens.back(activity);
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InboxFragment);
        }
        waitUntil(() -> texts().contains("Carla Rossi") && texts().contains("Bruno Silva"));
        // A count of exactly 1 shows that messages stored in both directions did not give a person
        // a second row.
        assertEquals(1, Collections.frequency(texts(), "Bruno Silva"));
        assertEquals(1, Collections.frequency(texts(), "Carla Rossi"));
    }

    @Test
    public void aUserIsBlockedAndUnblockedFromTheChat() {
        UserDirectChatFragment chat = openTheChat();
        View label = chat.getView().findViewById(R.id.blocked_user_label);
        // The label starts hidden because the partner is not blocked yet.
        waitUntil(() -> label.getVisibility() == View.GONE);
        // The same menu title toggles blocking; this first tap blocks.
        Screens.tapMenu(activity, activity.getString(R.string.actionbar_block));
        // Both the server's block record and the label must change.
        waitUntil(() -> server.people.blocked(ada, bruno) && label.getVisibility() == View.VISIBLE);
        // Typing is disabled while the partner is blocked.
        assertFalse(chat.getView().findViewById(R.id.send_edit).isEnabled());
        // The second tap unblocks, and the server record and the label must both revert.
        Screens.tapMenu(activity, activity.getString(R.string.actionbar_block));
        waitUntil(() -> !server.people.blocked(ada, bruno) && label.getVisibility() == View.GONE);
        assertTrue(chat.getView().findViewById(R.id.send_edit).isEnabled());
    }
}
