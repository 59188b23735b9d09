/*
 * start() prepares four local servers from configuration.json and a few fixed values, then
 * launches the launcher activity and each app activity it opens in turn. Finally it saves and
 * prints what the last screen shows. launch waits until background tasks and the main looper go
 * quiet, and it records each activity window in activityWindows. onScreen later uses that list to
 * tell activity windows apart from dialog windows. The servers live in one try-with-resources
 * block, so all four close when the run ends or fails.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.AccountCalls;
import standin.BeaconCloudServer;
import standin.ConferenceServer;
import standin.MapApiServer;
import standin.PusherServer;
import us.elrotro.conferenceappdemo.BuildConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program under Robolectric, its host here, as a device would. It starts the
 * stand-in servers at the addresses of the app's settings, launches the manifest's launcher
 * activity (and the app's screens that it opens in turn, such as the onboarding), lets the
 * configuration download finish, then saves a screenshot of what shows to target/start/ and
 * prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class StartProgram {

    /** The windows of the activities launched so far; only the last one shows. */
    private static final List<View> activityWindows = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Robolectric has already built this Application from the app's manifest before the method
        // runs.
        Application app = RuntimeEnvironment.getApplication();
        // Each server listens on the port of its system property's URL, or on the given default
        // when the property is unset.
        try (ConferenceServer conference = new ConferenceServer(port("conference.server.url", 8090));
             BeaconCloudServer beacons = new BeaconCloudServer(port("estimote.cloud.url", 8091));
             MapApiServer maps = new MapApiServer(port("galrivo.api.url", 8092));
             PusherServer pusher = new PusherServer(port("pusher.server.url", 8093))) {
            // The app object's eappid and etoken are registered with the beacon server, so it
            // holds the same values as this configuration.
            JsonObject configuration = ConferenceServer.read("configuration.json");
            JsonObject conferenceApp = configuration.getAsJsonObject("app");
            beacons.addApp(conferenceApp.get("eappid").getAsString(), conferenceApp.get("etoken").getAsString());
            // The beacon cloud tags each beacon of the configuration with its name.
            for (com.google.gson.JsonElement beacon : configuration.getAsJsonArray("components_beacons").get(0).getAsJsonObject().getAsJsonArray("beacons")) {
                beacons.tagDevice(beacon.getAsJsonObject().get("uuid").getAsString(), beacon.getAsJsonObject().get("name").getAsString());
            }
            maps.addToken(us.elrotro.conferenceapp2.HomeApplication.GALRIVO_TRAFFIC_TOKEN);
            // One account, so that a person can sign in (the README names it).
            conference.accounts().addAccount("demo@summit.example", "demo1234", "Demo Attendee");
            AccountCalls.pointTwitter4jAt(conference.url());

            // An implicit MAIN and LAUNCHER intent limited to this package; get(0) takes the first
            // match and throws if the manifest declares none.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcherActivity = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            // The component is made explicit because launch loads the class by that name.
            launcher.setComponent(new ComponentName(app, launcherActivity.activityInfo.name));
            Activity screen = launch(launcher);
            System.out.println("Started " + launcherActivity.activityInfo.name + " against " + conference.url());

            // The program's own screens that it opens on top (the onboarding, a login) show next.
            for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null && next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("us.elrotro.conferenceapp2.");
                 next = shadowOf(screen).getNextStartedActivity()) {
                // The loop reaches this line only for an intent naming a class under
                // us.elrotro.conferenceapp2. The first other or missing intent ends the loop,
                // leaving screen as the last activity launched.
                System.out.println("It opened " + next.getComponent().getClassName());
                screen = launch(next);
            }

            // The file name follows the build flags: IS_DEDICATED_MOTHER wins over IS_MOTHER, and
            // anything else is named default.
            File png = new File("target/start/" + (BuildConfig.IS_DEDICATED_MOTHER ? "dedicated" : BuildConfig.IS_MOTHER ? "mother" : "default") + ".png");
            screenshot(screen, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
            System.out.println("Texts on screen:");
            for (View window : onScreen(screen)) {
                printTexts(window);
            }
        }
    }

    private static int port(String setting, int defaultPort) {
        String url = System.getProperty(setting);
        // Only the URL's port is used, so a URL without an explicit port gives -1.
        return url == null ? defaultPort : URI.create(url).getPort();
    }

    /** Launches an activity and lets its work (the configuration download first) settle. */
    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives create, start, post-create, resume and visible, so the window exists
        // before the wait begins.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Recorded so that onScreen can later tell activity windows apart from dialog windows.
        activityWindows.add(activity.getWindow().getDecorView());
        // Settled once the app's tasks and the main looper have had nothing to do for half a
        // second, however long the download takes on this machine.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Gives up after 60 seconds even if work never stops, and returns the activity as it is.
        long deadline = System.currentTimeMillis() + 60_000;
        long quietSince = System.currentTimeMillis();
        // Work that ends at 2.0 s lets the loop exit at about 2.5 s; any busy sample in between
        // restarts the half second.
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            // Busy is sampled before idle(), so work that idle() runs in this round still counts
            // and restarts the quiet time.
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            // Runs the main looper's pending messages on this thread, including results that
            // background tasks post back.
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
        }
        return activity;
    }

    /** The top activity's window, then the dialogs' windows. */
    private static List<View> onScreen(Activity top) {
        // This is the application's window manager, whose shadow lists every view added as a
        // window.
        WindowManagerImpl windowManager = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService("window");
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Hidden windows and the windows of earlier activities are skipped, which leaves the
            // dialogs and popups in the window manager's order.
            if (window.isShown() && !activityWindows.contains(window)) {
                windows.add(window);
            }
        }
        return windows;
    }

    /** The activity's window, with the dialogs over it centred and the screen behind them dimmed. */
    private static void screenshot(Activity activity, File png) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view. The @Config qualifiers make a 400 by 780 dp
        // screen at xhdpi, two pixels per dp, so 800 by 1560 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View window : onScreen(activity)) {
            // The activity's own window is already drawn, and a zero-sized window would draw
            // nothing.
            if (window != screen && window.getWidth() > 0 && window.getHeight() > 0) {
                // Each dialog first dims everything drawn so far with alpha 96 of 255, so with two
                // dialogs the bottom layer is dimmed twice.
                canvas.drawColor(Color.argb(96, 0, 0, 0));
                canvas.save();
                // Every window is centred whatever its real gravity: a 600-pixel-wide window on an
                // 800-pixel bitmap starts at x = 100.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // Creates target/start, relative to the working directory, when it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, and a hidden view is skipped together with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts print depth-first in child order, one indented line per non-empty text.
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
