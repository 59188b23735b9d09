/*
 * Drives one account through its whole life against a ConferenceServer started for this test:
 * sign-in and push subscription, a restart that must refresh an expired access token, logout from
 * the profile menu, a second sign-in, then account deletion confirmed in a dialog. Each phase
 * starts from the state the previous one left, so the steps must run in this order. The refresh
 * phase needs the first activity torn down before a new one is built. Deletion needs the user
 * signed in again. Push topics are read from FirebaseMessaging's private topics set through
 * reflection.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.DialogInterface;
import android.view.Window;

import com.google.firebase.messaging.FirebaseMessaging;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Set;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class AccountLifecycleTest {

    @Test
    public void anExpiredTokenIsRefreshedOnStartAndLogOutAndDeletingTheAccountSignOut() throws Exception {
        // Try-with-resources closes the server whether the assertions pass or throw, so no server
        // outlives the test.
        try (ConferenceServer server = AppTestSupport.startServer()) {
            String id = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            ActivityController<MainFragmentActivity> first = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            // The sign-in is driven only after the splash screen has gone, so the test blocks on
            // that first.
            waitUntil(() -> !SplashScreen.getInstance().isShowing());
            SignIn.asUser(first.get(), "ada@summit.example", "secret-1");
            // The per-user topic joins a fixed prefix with the id that addAccount returned; an id
            // of 12, for example, gives /topics/user-1-12.
            assertTrue(topics().contains("/topics/user-1-" + id));

            // The next start refreshes the expired access token.
            String expired = SharedPrefManager.getInstance().getString("ACCESS_TOKEN", "");
            // The token saved at sign-in is read before the server expires it, so the wait below
            // can tell when the stored token has been replaced.
            server.accounts().expireAccessTokens("ada@summit.example");
            // Destroying the first activity before building a second one gives a fresh start, and
            // the refresh is checked after that start.
            first.pause().stop().destroy();
            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
            // Using expired as the default makes a missing key count as unchanged, so the wait
            // ends only once a different token is stored.
            waitUntil(() -> !expired.equals(SharedPrefManager.getInstance().getString("ACCESS_TOKEN", expired)));
            assertTrue(server.accounts().calls().contains("POST /auth/refresh_token"));

            // Log out, from my profile's menu: the user, the tokens and the user's push topic are gone,
            // and the conference's check offers the login again.
            activity.findViewById(R.id.user_profile).performClick();
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserProfileFragment);
            // The fake menu item carries only a title, so logout is selected by its title string.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(activity).setTitle(activity.getString(R.string.actionbar_logout)));
            // Logout must start AccountActivity, and that is checked before the cleared state is.
            SignIn.nextStartedActivity(AccountActivity.class);
            assertFalse(MainUserModel.getInstance().isLogged());
            // A cleared access token reads as an empty string, not null.
            assertEquals("", MainUserModel.getAccessToken());
            assertFalse(topics().contains("/topics/user-1-" + id));
            // Signing in again gives the deletion below a logged-in user to delete.
            SignIn.asUser(activity, "ada@summit.example", "secret-1");

            // Delete account, from my profile's menu.
            activity.findViewById(R.id.user_profile).performClick();
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserProfileFragment);
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(activity).setTitle(activity.getString(R.string.delete_account)));
            // The deletion goes ahead only after the positive button of the confirmation dialog is
            // pressed.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The server unsubscribes the user with the refreshed token; the app forgets the user and
            // checks the conference again, which offers the login.
            SignIn.nextStartedActivity(AccountActivity.class);
            // The deletion finishes in the background, so the test waits for the DELETE call and
            // then for the server's list of the user's apps to empty.
            waitUntil(() -> server.accounts().calls().contains("DELETE /apps/1/users/me"));
            waitUntil(() -> server.accounts().apps("ada@summit.example").isEmpty());
            assertFalse(MainUserModel.getInstance().isLogged());
            assertEquals("", MainUserModel.getAccessToken());
            // Unlike the logout check, the deletion check also requires the refresh token to be
            // cleared.
            assertEquals("", MainUserModel.getRefreshToken());
            assertFalse(topics().contains("/topics/user-1-" + id));
        }
    }

    /**
     * Reads the private field named topics from the FirebaseMessaging instance; a
     * FirebaseMessaging without such a field makes getDeclaredField throw, and the test fails.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws ReflectiveOperationException {
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        return (Set<String>) topics.get(FirebaseMessaging.getInstance());
    }
}
