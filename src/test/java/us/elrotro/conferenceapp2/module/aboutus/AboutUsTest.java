/*
 * Walks the About screen against ConferenceServer: the description and contact items, the star
 * rating with its two dialogs, and the feedback form. Every action that leaves the app is checked
 * through Screens.started. Every request the screen makes is checked in server.content().calls(),
 * a list that grows in order: the five-star vote, the one-star vote, then the feedback. button
 * waits for the rating's dialog and then clears Robolectric's record of it, so the next rating
 * waits for a new dialog.
 */
package us.elrotro.conferenceapp2.module.aboutus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.ConferenceServer;
import standin.ContentCalls;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.module.Screens.started;
import static us.elrotro.conferenceapp2.module.Screens.text;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void contactsRatingAndFeedback() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();
            AboutUsFragment about = AppTestSupport.openMenuRow(activity, "About", AboutUsFragment.class);
            // One list is read after each step; indexes 0, 1 and 2 follow the order of the
            // requests below.
            List<ContentCalls.Call> calls = server.content().calls();

            // The description and the contact items, each opening its intent.
            assertTrue(shadowOf((android.webkit.WebView) about.getView().findViewById(R.id.description)).getLastLoadData().data.contains("Two days of talks"));
            text("+48 12 345 67 89").performClick();
            assertEquals("tel:+48 12 345 67 89", started(activity).getDataString());
            text("info@summit.example").performClick();
            assertEquals(Intent.ACTION_SEND, started(activity).getAction());
            about.getView().findViewById(R.id.fb_social).performClick();
            assertEquals(server.url() + "pages/facebook", started(activity).getDataString());

            // Five stars: the store link, and the vote reaches the server.
            View stars = about.getView().findViewById(R.id.ratingstars);
            // A touch at width - 1, the rating bar's right edge, gives five stars; x = 0 below
            // gives one.
            tap(stars, stars.getWidth() - 1);
            button(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent store = started(activity);
            // store.toString() is the failure message, showing the whole intent when the link
            // differs.
            assertEquals(store.toString(), "market://details?id=" + activity.getPackageName(), store.getDataString());
            waitUntil(() -> calls.size() == 1);
            assertEquals("abouts/1/vote", calls.get(0).path());
            assertTrue(calls.get(0).body().contains("\"rate\":5"));

            // One star: only the suggestion mail.
            tap(stars, 0);
            button(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The negative button starts a chooser, and the mail intent rides in its EXTRA_INTENT.
            Intent suggestion = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("info@summit.example", suggestion.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            waitUntil(() -> calls.size() == 2);
            assertTrue(calls.get(1).body().contains("\"rate\":1"));

            // A feedback text.
            ((EditText) about.getView().findViewById(R.id.feedback_edittext)).setText("More coffee, please");
            about.getView().findViewById(R.id.send_feedback_button).performClick();
            waitUntil(() -> "Feedback sent, thank you!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("api2/apps/add_about/1", calls.get(2).path());
            // The body is form-encoded: the space becomes %20 and the comma %2C.
            assertEquals("about=More%20coffee%2C%20please&component_id=20", calls.get(2).body());
        }
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a tap rather than a drag; y = 1 lies just
        // inside the view's top edge.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private static View button(int which) {
        // Waits until a dialog is shown, because the rating's dialog may be posted after the
        // touch.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Resetting forgets this dialog, so the next call cannot return it again and waits for the
        // one the next rating opens.
        ShadowAlertDialog.reset();
        return dialog.getButton(which);
    }
}
