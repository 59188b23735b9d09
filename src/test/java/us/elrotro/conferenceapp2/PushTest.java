/*
 * Drives the app's push handling end to end under Robolectric while ConferenceServer runs and
 * MainFragmentActivity is set up. push builds a data message and hands it straight to
 * MAFirebaseMessagingService.onMessageReceived, and the test then checks what the user sees. In
 * the foreground a message shows as a banner, and tapping it changes the fragment in the content
 * frame. After app.pause(), each message becomes a system notification, and its content intent is
 * delivered back to the activity through newIntent and resume, as a tap would. screen reads the
 * content frame after each step, and tap climbs to the view that handles the click.
 */
package us.elrotro.conferenceapp2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.news.NewsListFragment;
import us.elrotro.conferenceapp2.module.survey.SurveyFragment;
import us.elrotro.conferenceapp2.notifications.firebase.MAFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushOnTheAppsTopicOpensItsModulesScreenFromTheBannerOrTheNotification() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            // Checked only once the splash has gone, so the start-up work that runs before it has
            // finished.
            assertTrue(FirebaseMessaging.getInstance().isSubscribed("/topics/app-1"));

            // In the foreground: a banner, whose tap opens the survey.
            push("s/x/17/801", "A new survey is open");
            waitUntil(() -> texts().contains("A new survey is open"));
            // The banner's text view may have no click listener of its own, so tap climbs to the
            // parent that has one.
            tap(AppTestSupport.find("A new survey is open"));
            waitUntil(() -> screen(app) instanceof SurveyFragment && texts().contains("How were the talks?"));

            // In the background: notifications on the Push channel, each opening its own screen.
            app.pause();
            push("sf/x/15", "Doors open at nine");
            push("s/x/17/801", "Tell us about the talks");
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            // Two pushes give two notifications, so the second did not replace the first.
            assertEquals(2, shown.size());
            assertEquals("Push", shown.get(0).getChannelId());
            Notification news = notification(shown, "Doors open at nine");
            Notification survey = notification(shown, "Tell us about the talks");
            // getSavedIntent is the intent that the notification's PendingIntent wraps; passing it
            // through newIntent and then resume plays the user's tap on the notification.
            app.newIntent(shadowOf(news.contentIntent).getSavedIntent()).resume();
            waitUntil(() -> screen(app) instanceof NewsListFragment);

            // Pausing again first makes the second intent arrive by the same
            // background-to-foreground path as the first, not on an activity that is already
            // resumed.
            app.pause();
            app.newIntent(shadowOf(survey.contentIntent).getSavedIntent()).resume();
            waitUntil(() -> screen(app) instanceof SurveyFragment && texts().contains("How were the talks?"));
        }
    }

    /** A message of the push service, handed to the app's messaging service. */
    private static void push(String action, String body) {
        // The keys "action" and "body" are the message data that the service reads. Each call
        // builds and creates a fresh service instance.
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("body", body);
        Robolectric.buildService(MAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static Notification notification(List<Notification> shown, String text) {
        // Matches on the content text through String.valueOf, because getContentText returns a
        // CharSequence. get() throws NoSuchElementException when no notification has that text.
        return shown.stream()
                .filter(one -> text.equals(String.valueOf(shadowOf(one).getContentText()))).findFirst().get();
    }

    private static Object screen(ActivityController<MainFragmentActivity> app) {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the view, or the nearest of its parents that takes taps. */
    private static void tap(View view) {
        // hasOnClickListeners is false for a label with no listener, so the loop moves up parent
        // by parent until a view has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
