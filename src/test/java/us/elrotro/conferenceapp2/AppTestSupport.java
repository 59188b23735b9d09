/*
 * Helpers shared by the conference app's tests. They start the local conference and Pusher servers
 * on ports fixed once per JVM, start the app, and drive its menu, lists, dialogs and gallery as a
 * user does. Every wait goes through waitUntil, which idles the main looper between checks so
 * results posted from background threads reach the screen. texts and find walk the view trees of
 * every window, which windows takes from the shadow window manager.
 */
package us.elrotro.conferenceapp2;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.ListView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.AccountCalls;
import standin.ConferenceServer;
import standin.PusherServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.menu.MenuModel;

import static org.robolectric.Shadows.shadowOf;

/** The conference server's stand-in for the app's tests, and what they read off the screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the server at the app's conference.server.url; the app reads that setting once, when
     * Constant loads, so the first call of the JVM picks a free port for it.
     */
    public static ConferenceServer startServer() throws IOException {
        if (System.getProperty("conference.server.url") == null) {
            // Opening a socket on port 0 and closing it gives a port that is free at that moment,
            // which the server then binds.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("conference.server.url", "http://localhost:" + socket.getLocalPort() + "/");
            }
        }
        // twitter4j is pointed at the same URL as the conference server.
        AccountCalls.pointTwitter4jAt(System.getProperty("conference.server.url"));
        // The port is parsed back from the property, so later calls reuse the port picked first.
        return new ConferenceServer(URI.create(System.getProperty("conference.server.url")).getPort());
    }

    /** Starts the Pusher stand-in at the app's pusher.server.url, its port picked as startServer's. */
    public static PusherServer startPusher() throws IOException {
        if (System.getProperty("pusher.server.url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("pusher.server.url", "ws://localhost:" + socket.getLocalPort() + "/");
            }
        }
        return new PusherServer(URI.create(System.getProperty("pusher.server.url")).getPort());
    }

    /** Starts the program (its launcher activity) and waits until the configuration shows. */
    public static MainFragmentActivity start() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        waitUntil(() -> !SplashScreen.getInstance().isShowing());
        return activity;
    }

    /** Taps the menu's row of this label, as a user would, and waits for the module's screen. */
    public static <T extends Fragment> T openMenuRow(MainFragmentActivity activity, String label, Class<T> screen) {
        ListView menu = activity.findViewById(R.id.lista);
        int row = 0;
        // Scans the rows from the top for a MenuModel with a matching label; rows of other types
        // are skipped.
        while (!(menu.getAdapter().getItem(row) instanceof MenuModel)
                || !((MenuModel) menu.getAdapter().getItem(row)).getLabel().equals(label)) {
            row++;
        }
        // getChildAt takes the index of a visible child, so it matches the adapter position only
        // while the list shows its first row at the top.
        menu.performItemClick(menu.getChildAt(row), row, row);
        waitUntil(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        // Returns the fragment now in the content frame, cast to the type the wait has just
        // confirmed.
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Lets the app's background work and main looper run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // On timeout the error lists the texts on screen, so a failure shows where the app
                // stopped.
                throw new AssertionError("timed out; on screen: " + texts());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling the main looper runs whatever background work has posted to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until the app's background tasks have ended and what they handed back to the main
     * looper has run, so that no answer to a test's last step reaches the next test of its class.
     */
    public static void waitForTheAppsWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // All three must hold at once: no running task on the shared AsyncTask pool, nothing
        // queued on it, and an idle main looper.
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Scrolls the list to the row, as a finger does, and lets the frame that lays it out run. */
    public static void scrollTo(android.widget.ListView list, int position) {
        list.setSelection(position);
        // Running 100 ms of main-looper time lets the layout pass that follows setSelection
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Waits for the app to start an activity with this intent action, and takes its intent. */
    public static android.content.Intent startedActivity(String action) {
        android.content.Intent[] started = new android.content.Intent[1];
        waitUntil(() -> {
            // Each poll takes the next started activity off the queue, so intents with another
            // action are dropped and only the first match is returned.
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Picks "from the library" in the photo dialog that the app shows, and a new picture (a PNG of
     * one colour) in the gallery that it opens, as a user does.
     */
    public static void pickPicture(Activity activity) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] gallery = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the last request taken, and the wait ends only
        // when that request asks for content.
        waitUntil(() -> (gallery[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && Intent.ACTION_GET_CONTENT.equals(gallery[0].intent.getAction()));
        File file = File.createTempFile("picture", ".png");
        // A 40 by 30 bitmap in one colour is written as a PNG to a temporary file, and the file's
        // Uri becomes the gallery's answer.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK and the file's Uri to the activity as the result of the gallery
        // request.
        shadowOf(activity).receiveResult(gallery[0].intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** The root views of the windows on screen: the activity's, then its dialogs'. */
    public static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
        // The shadow window manager keeps the root view of each window added, in the order they
        // were added.
        return ((ShadowWindowManagerImpl) Shadow.extract((WindowManagerImpl) windowManager)).getViews();
    }

    /** The texts shown on screen. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collectTexts(root, texts);
        }
        return texts;
    }

    /** The view on screen that shows this text, or null. */
    public static View find(String text) {
        for (View root : windows()) {
            View found = find(root, text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        // Searches depth first and returns the first TextView whose text matches exactly, whether
        // or not it is visible.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden and gone views, and everything under them, are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
