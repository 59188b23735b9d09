/*
 * Exercises the QR path into a conference. A click on a scan button asks for a scan intent, scan
 * answers it the way the scanner would, and the app then posts the code to the server and either
 * opens the conference or shows an error. Camera permission is granted on the application before
 * the activity is built, so the app already holds it whenever a scan is asked for. The tall screen
 * set by the qualifiers lets the ListView lay out its rows as child views, which the checks need
 * in order to find the list's own controls. Results come from the server later, so they are
 * awaited with AppTestSupport.waitUntil rather than read at once.
 */
package us.elrotro.conferenceapp2.mother;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** The mother build: opening a conference by the QR code that names it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MotherQrCodeTest {

    private ConferenceServer server;
    private MotherActivity activity;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(MotherActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void aScanPostsTheLoginAndOpensTheConferenceThatItNames() {
        activity.findViewById(R.id.qr_scan).performClick();
        // The checks below show that the server receives the last path segment, summit2030, and
        // answers with conference id 1.
        scan("https://conference.example/qr/summit2030");
        // The activity finishes once it has opened the conference, so isFinishing marks the end of
        // the asynchronous login.
        waitUntil(activity::isFinishing);

        assertEquals(Collections.singletonList("summit2030"), server.mother().logins());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // 0 and -1 are only the fallbacks for a missing value, so neither can be mistaken for the
        // expected id 1.
        assertEquals(1, opened.getIntExtra("extra_app_id", 0));
        assertEquals(1, SharedPrefManager.getInstance().getInt("pref_conf_id", -1));
    }

    @Test
    public void anUnknownCodeShowsTheError() {
        // the list's own scan button, once a search has shown the list
        activity.findViewById(R.id.search).requestFocus();
        // Idling two seconds of main-looper time lets the delayed work that the focus change
        // starts (moving the buttons, showing the list) run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = activity.findViewById(R.id.conference_list);
        // list.findViewById searches only the list's children, so the header that holds the scan
        // button must be laid out first.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        list.findViewById(R.id.list_qr_scan).performClick();
        scan("https://conference.example/qr/nosuchcode");

        EditText listSearch = list.findViewById(R.id.list_search);
        // The error appears on the list's search field only after the server has turned the code
        // down, so the test waits for it.
        waitUntil(() -> listSearch.getError() != null);
        assertEquals(Collections.singletonList("nosuchcode"), server.mother().logins());
        assertEquals(activity.getString(R.string.mother_invalid_conference_code), listSearch.getError().toString());
        // Because the activity is not finishing, the app stayed on the start screen after the
        // refused code.
        assertFalse(activity.isFinishing());

        // a code that names no conference at all: the toast tells so, and the list stays
        list.findViewById(R.id.list_qr_scan).performClick();
        scan("WIFI:S:venue;T:WPA;P:secret;;");
        // The toast is read at once, with no wait, unlike the error above that came back from the
        // server.
        assertEquals(activity.getString(R.string.mother_invalid_conference_code), ShadowToast.getTextOfLatestToast());
        // The login list still holds only the earlier entry: a text that is no conference link is
        // turned away without a call to the server.
        assertEquals(Collections.singletonList("nosuchcode"), server.mother().logins());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** The scanner, asked for a scan, hands back this text. */
    private void scan(String text) {
        // Takes the oldest activity that was asked for with a result; the caller must click a scan
        // button first, or this is null and the next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
        // receiveResult delivers RESULT_OK, with the text as SCAN_RESULT, to the activity's
        // onActivityResult for that request, as the ZXing scanner would.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }
}
