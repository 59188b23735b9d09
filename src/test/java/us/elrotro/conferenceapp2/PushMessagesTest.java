/*
 * Feeds push messages straight into the app's messaging service while a user is signed in, and
 * checks where each one leads. Message and consultant pushes are expected to show an in-app banner
 * while the app is in front, and a notification once it is paused; tapping either must open the
 * matching chat. The servers and accounts are created once and kept in static fields for the whole
 * class, and each test signs in again. The @After step waits for the app's background work so that
 * it does not spill into the next test.
 */
package us.elrotro.conferenceapp2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.ConferenceServer;
import standin.PusherServer;
import us.elrotro.conferenceapp2.module.appointments.AppointmentsFragment;
import us.elrotro.conferenceapp2.module.consultants.ConsultantChatFragment;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;
import us.elrotro.conferenceapp2.notifications.firebase.MAFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** Pushes for a signed-in user: one server for the class, and a signed-in start before each test. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private static ConferenceServer server;
    private static PusherServer pusher;
    /**
     * The value addAccount returns for the second account, used as the last segment of message
     * actions.
     */
    private static String bruno;
    private ActivityController<MainFragmentActivity> app;

    @Before
    public void startSignedIn() throws Exception {
        // Null only before the first test, so the servers and accounts are set up once.
        if (server == null) {
            server = AppTestSupport.startServer();
            pusher = AppTestSupport.startPusher();
            server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            bruno = server.accounts().addAccount("bruno@summit.example", "secret-2", "Bruno Silva");
        }
        // Each test gets a new signed-in activity, even though the accounts persist between tests.
        app = SignIn.startSignedIn("ada@summit.example", "secret-1");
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

    @Test
    public void aMessagesBannerAndNotificationOpenTheChatInTheInbox() {
        // The action's last segment is the sender's account value; the in-app banner is expected
        // to show the text before the colon.
        push("m/x/22/" + bruno, "Bruno Silva: Lunch at noon?");
        waitUntil(() -> texts().contains("Bruno Silva:"));
        tap(AppTestSupport.find("Bruno Silva:"));
        waitUntil(() -> screen() instanceof UserDirectChatFragment);

        AppTestSupport.openMenuRow(app.get(), "Speakers", SpeakersListFragment.class);
        // Once paused, the app is expected to post a notification instead of showing a banner.
        app.pause();
        push("m/x/22/" + bruno, "Bruno Silva: Room 2 then");
        Notification shown = lastNotification();
        assertEquals("Bruno Silva:", shadowOf(shown).getContentTitle().toString());
        // The body is split after the first colon: the title keeps the colon, and the text keeps
        // its leading space.
        assertEquals(" Room 2 then", shadowOf(shown).getContentText().toString());
        // Delivering the notification's saved intent as a new intent, then resuming, plays the
        // part of a tap on it.
        app.newIntent(shadowOf(shown.contentIntent).getSavedIntent()).resume();
        waitUntil(() -> screen() instanceof UserDirectChatFragment);
    }

    @Test
    public void aConsultantsBannerAndNotificationOpenTheirChat() {
        push("c/x/26/1201", "Help desk: Your badge is ready");
        waitUntil(() -> texts().contains("Help desk:"));
        tap(AppTestSupport.find("Help desk:"));
        waitUntil(() -> screen() instanceof ConsultantChatFragment);

        AppTestSupport.openMenuRow(app.get(), "Speakers", SpeakersListFragment.class);
        app.pause();
        push("c/x/26/1201", "Help desk: Come to desk B");
        Notification shown = lastNotification();
        assertEquals(" Come to desk B", shadowOf(shown).getContentText().toString());
        app.newIntent(shadowOf(shown.contentIntent).getSavedIntent()).resume();
        waitUntil(() -> screen() instanceof ConsultantChatFragment);
    }

    @Test
    public void anInvitationsNotificationOpensTheMeetings() {
        // Here the app is still in front, yet a notification is expected, and its text is the
        // whole body with no split.
        push("bm/x/25/7", "Bruno Silva invites you to a meeting");
        Notification shown = lastNotification();
        assertEquals("Bruno Silva invites you to a meeting", shadowOf(shown).getContentText().toString());
        app.pause().newIntent(shadowOf(shown.contentIntent).getSavedIntent()).resume();
        waitUntil(() -> screen() instanceof AppointmentsFragment);
    }

    /** A message of the push service, handed to the app's messaging service. */
    private static void push(String action, String body) {
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("body", body);
        // A new service instance is built and created for each push, and onMessageReceived runs on
        // the calling thread; only the action and body keys are set.
        Robolectric.buildService(MAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The newest notification, which must be on the Push channel. */
    private static Notification lastNotification() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Fails with an index error when no notification has been posted.
        Notification last = shown.get(shown.size() - 1);
        assertEquals("Push", last.getChannelId());
        return last;
    }

    private Object screen() {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the view, or the nearest of its parents that takes taps. */
    private static void tap(View view) {
        // Climbs through the parents until one has a click listener, since the matched text view
        // itself may not take taps.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
