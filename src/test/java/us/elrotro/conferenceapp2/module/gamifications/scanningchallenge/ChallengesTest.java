/*
 * Exercises the scanning-challenge module as one signed-in user over three tests that run in name
 * order and share one server. Before any test starts, a second account on that server has already
 * scored a scan. That scan is made through plain HTTP calls: a login whose JSON reply gives a
 * token, then a form post sent with it. Each test signs in again, opens the module from the menu
 * and takes the activity down afterwards. Scans are faked by answering the scanner's request with
 * a chosen text, and the outcomes are checked through toasts, list texts and the server's scan
 * records.
 */
package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.login.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.AppTestSupport.windows;
import static us.elrotro.conferenceapp2.Taps.tap;

/** One user's run of the program, its jobs in the methods' name order (the app's data outlives each start). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengesTest {

    /**
     * Static so that one server and its records last for every test in the class.
     */
    private static ConferenceServer server;
    /**
     * Id of the signed-in account, compared with the server's scan record.
     */
    private static String adaId;
    private ActivityController<MainFragmentActivity> program;
    private MainFragmentActivity activity;
    private ScanningChallengeTopListFragment challenges;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
        adaId = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        server.accounts().addAccount("chen@summit.example", "secret-2", "Chen Li");
        // Another player has scanned the stage's code.
        HttpURLConnection login = post("auth/login", "{\"email\":\"chen@summit.example\",\"password\":\"secret-2\"}", null);
        // Reads the whole reply as UTF-8 and takes the token field from its JSON object.
        String token = JsonParser.parseString(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("token").getAsString();
        // Reading the response code sends the request; setup fails unless the scan was accepted
        // with 200.
        assertEquals(200, post("challenges/32/scan", "qr_token=stage", token).getResponseCode());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void openTheModuleSignedIn() {
        // Granted in each test, ahead of the scan button opening the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        program = SignIn.startSignedIn("ada@summit.example", "secret-1");
        activity = program.get();
        challenges = AppTestSupport.openMenuRow(activity, "Challenges", ScanningChallengeTopListFragment.class);
    }

    /** The user leaves the program, which ends its screens. */
    @After
    public void leave() {
        AppTestSupport.waitForTheAppsWork();
        program.pause().stop().destroy();
    }

    @Test
    public void aTheTopListTheTutorialAndTheInstructionsShow() {
        // The earlier scan puts the other account on the list with its points before this user has
        // scanned anything.
        waitUntil(() -> texts().contains("Chen Li"));
        assertTrue(texts().contains("(25 pkt)"));
        // The tutorial shows over the list; tapping Skip dismisses it before the menu is used.
        assertTrue(texts().contains("Every code you scan earns points."));
        tap("Skip");

        // The info action opens a new window; the newest window is searched for a WebView, and the
        // wait retries until one exists.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_info, 0);
        waitUntil(() -> webView(windows().get(windows().size() - 1)) != null);
        // Robolectric's shadow records the HTML passed to loadDataWithBaseURL, so the instructions
        // are checked as text.
        assertTrue(shadowOf(webView(windows().get(windows().size() - 1))).getLastLoadDataWithBaseURL().data.contains("Find the QR codes"));
    }

    @Test
    public void bAScannedCodeAddsItsPointsToTheList() {
        scan("https://summit.example/challenges/fountain");

        // The toast shows the points the scan earned.
        waitUntil(() -> "+10".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> texts().contains("Ada Nowak") && texts().contains("(10 pkt)"));
        // Scans are stored per challenge; index 1 is the one after the setup scan and holds this
        // user's id and the code's last path segment.
        assertEquals(adaId + " fountain", String.join(" ", server.engagement().scans("32").get(1)));
    }

    @Test
    public void cACodeThatTheServerDoesNotKnowShowsItsError() {
        scan("https://summit.example/challenges/nowhere");

        waitUntil(() -> activity.getString(R.string.challenges_invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at 2, the setup scan and the previous test's, so the rejected code was
        // not stored.
        assertEquals(2, server.engagement().scans("32").size());
    }

    /** Taps the scan button and hands back the scanner's text, as the zxing scanner does. */
    private void scan(String text) {
        challenges.getView().findViewById(R.id.code_scanner_button).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails unless the button asked for the zxing scan action.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first WebView
     * found among its children in order, or null; for a view that is not a group, the loop ends at
     * once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Enabling output makes HttpURLConnection send a POST; the token header is set only when one
     * is given, and the request goes out when the caller reads the response or its code.
     */
    private static HttpURLConnection post(String path, String body, String token) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(server.url() + path).openConnection();
        call.setDoOutput(true);
        if (token != null) {
            call.setRequestProperty("AccessToken", token);
        }
        call.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return call;
    }
}
