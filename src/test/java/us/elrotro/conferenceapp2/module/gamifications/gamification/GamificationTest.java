package us.elrotro.conferenceapp2.module.gamifications.gamification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.Taps.tap;
import static us.elrotro.conferenceapp2.Taps.waitForScreen;

/** One user's run of the program, its jobs in the methods' name order (the app's data outlives each start). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamificationTest {

    /**
     * Static so that the class-level setup and teardown can start and close it, and every test
     * sees the same accounts.
     */
    private static ConferenceServer server;
    /**
     * Server id of the signed-in account, used to check game records and the user's own code.
     */
    private static String adaId;
    /**
     * The other player's code as the server issues it; a scan ending in it both starts and ends
     * the conversation.
     */
    private static String chenCode;
    /**
     * Kept per test so leave can walk the activity's lifecycle down.
     */
    private ActivityController<MainFragmentActivity> program;
    private MainFragmentActivity activity;
    private GamificationTopListFragment topList;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
        adaId = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        // addAccount returns the new account's id, which playerCode turns into the code that a
        // scan carries.
        chenCode = server.engagement().playerCode(server.accounts().addAccount("chen@summit.example", "secret-2", "Chen Li"));
        // The organisation is what the profile screen must show for this player in the third test.
        server.accounts().setProfile("chen@summit.example", "organization", "Tracing Co");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void openTheModuleSignedIn() {
        // Granted in every test, because Robolectric builds a new application for each one, before
        // the scanner buttons are used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        program = SignIn.startSignedIn("ada@summit.example", "secret-1");
        activity = program.get();
        topList = AppTestSupport.openMenuRow(activity, "Meet & score", GamificationTopListFragment.class);
    }

    /** The user leaves the program, which ends its screens. */
    @After
    public void leave() {
        // Lets the app's pending work finish before the screens are torn down, so none of it runs
        // on into the next test.
        AppTestSupport.waitForTheAppsWork();
        // Walks the lifecycle down as a real exit does: pause, then stop, then destroy.
        program.pause().stop().destroy();
    }

    @Test
    public void aTheFirstVisitShowsTheTutorialOverAnEmptyTopList() {
        // The skip button shows only with the tutorial; the empty-list view beneath it shows
        // because no scores exist yet.
        waitUntil(() -> texts().contains(activity.getString(R.string.gamification_skip_button)));
        waitUntil(() -> topList.getView().findViewById(R.id.no_user_in_list).isShown());
        tap(activity.getString(R.string.gamification_skip_button));

        waitUntil(() -> !texts().contains(activity.getString(R.string.gamification_skip_button)));
    }

    @Test
    public void bScanningAPlayerStartsAConversationThatTheNextScanEnds() {
        // The last path segment is the other player's code.
        scan("https://app.eventhost.example/api/qr/summit2030/gamification/" + chenCode);
        GamificationConversationFragment conversation = waitForScreen(activity, GamificationConversationFragment.class);
        // The countdown reading one second under two minutes shows that the timer has started.
        waitUntil(() -> texts().contains("01:59"));
        // Each game record is an array whose first entry is the starter's id and whose third is
        // its state; the first record must be this user's, marked started.
        assertEquals(adaId + " started", server.engagement().games().get(0)[0] + " " + server.engagement().games().get(0)[2]);

        // Time is up: the scanner opens for the other player's code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://app.eventhost.example/api/qr/summit2030/gamification/" + chenCode));

        waitUntil(() -> texts().contains(activity.getString(R.string.end_conversation)));
        // The server must mark the game finished once the same code is scanned again.
        assertEquals("finished", server.engagement().games().get(0)[2]);
        // The tap is looked up within the conversation's own view; ending it returns to the top
        // list.
        tap(conversation.getView(), activity.getString(R.string.end_conversation));
        GamificationTopListFragment list = waitForScreen(activity, GamificationTopListFragment.class);
        waitUntil(() -> texts().contains("Chen Li") && texts().contains("Ada Nowak"));
        // Both players now appear, with the points the finished game awarded.
        assertTrue(texts().contains("(10 pkt)"));
    }

    @Test
    public void cMyPointsShowAndAPlayersRowOpensTheProfile() {
        // Relies on the previous test's game having put the other player on the list.
        waitUntil(() -> texts().contains("Chen Li"));
        // The container for the signed-in user's own points shows above the list.
        assertTrue(topList.getView().findViewById(R.id.main_user_container).isShown());
        // The tap is limited to the list's RecyclerView so the name is found in a player row.
        tap(topList.getView().findViewById(R.id.recycler_view), "Chen Li");

        waitForScreen(activity, UserProfileFragment.class);
        // The organisation set in startServer proves the right player's profile loaded.
        waitUntil(() -> texts().contains("Tracing Co"));
    }

    @Test
    public void dMyQrCodeShowsTheImageOfMyToken() throws Exception {
        topList.getView().findViewById(R.id.your_code_button).performClick();
        ImageView image = waitForScreen(activity, GamificationMyQrCodeFragment.class).getView().findViewById(R.id.qr_code);
        // Picasso hands the decoded image over in a batch 200 ms later.
        waitUntil(() -> {
            // Each poll moves the main looper's clock on by 200 ms, so the delayed handoff runs
            // inside the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });

        // The bitmap's ARGB pixels are copied row by row, with a stride equal to the width, as the
        // luminance source expects.
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader; decode throws if
        // no code is found, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded text must end in the server's player code for this user's id.
        assertEquals("https://app.eventhost.example/api/qr/summit2030/gamification/" + server.engagement().playerCode(adaId), read);
    }

    /**
     * Clicks the scan button, takes the scanner request that Robolectric recorded and answers it
     * with RESULT_OK and the text in SCAN_RESULT, as the zxing scanner does.
     */
    private void scan(String text) {
        topList.getView().findViewById(R.id.code_scanner_button).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }
}
