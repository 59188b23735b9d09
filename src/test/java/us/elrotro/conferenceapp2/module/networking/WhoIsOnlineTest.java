/*
 * Checks the online-presence flow against a ConferenceServer. A second profile is seeded and
 * marked online on the server, and only then does the app start. The test waits out the splash
 * screen and signs in. A pause/resume cycle must send exactly one online report for the account
 * and load the other profile into UserModel as online. Moving the main looper's clock forward must
 * then send a second report. Finally the Attendees list must show the seeded profile.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.module.login.SignIn;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class WhoIsOnlineTest {

    @Test
    public void aSignedInUserReportsOnlineOnResumeAndEveryTwoMinutesAndSeesWhoElseIs() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            String me = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            JsonObject ola = new JsonObject();
            ola.addProperty("id", "900");
            ola.addProperty("name", "Ola Berg");
            ola.addProperty("organization", "Kernel Labs");
            server.services().addProfile(ola);
            // The other profile is already online on the server before the app asks, so UserModel
            // can only learn it from the server's answer.
            server.services().reportOnline("900");

            ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            // No report exists for the new account before sign-in, so the reports counted below
            // can only come after it.
            assertFalse(server.services().onlineReports().contains(me));
            SignIn.asUser(app.get(), "ada@summit.example", "secret-1");

            app.pause().resume();
            // frequency rather than contains: the resume must cause exactly one report, not
            // several.
            waitUntil(() -> Collections.frequency(server.services().onlineReports(), me) == 1);
            waitUntil(() -> UserModel.get("900") != null && UserModel.get("900").isOnline());

            // Two minutes later (the clock moved on in steps), it reports again.
            waitUntil(() -> {
                // Each poll moves the paused main looper on by ten seconds. At a two-minute
                // interval, the second report is due after about twelve polls, and waitUntil keeps
                // polling until it arrives.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                return Collections.frequency(server.services().onlineReports(), me) == 2;
            });

            AppTestSupport.openMenuRow(app.get(), "Attendees", UsersListFragment.class);
            waitUntil(() -> texts().contains("Ola Berg"));
        }
    }
}
