/*
 * Checks the two restricted login types from the served configuration. With "close", a user signed
 * in before but with no consent on record is signed out on start, and the login cannot be skipped.
 * With "whitelist", only listed addresses may sign in. setLoginType rewrites the configuration
 * before the app starts, so the first configuration the app reads carries the type. The stored
 * preferences and the push topic recreate what an earlier sign-in would have left.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    @Test
    public void aClosedConferenceSignsOutAUserWithoutConsentAndForcesTheLogin() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            // Must come before start so the first configuration the app reads already has the
            // login type.
            setLoginType(server, "close");
            // A user signed in before, whose consent to the terms is not on record.
            SharedPrefManager.getInstance().set("MAIN_USER_ID", "7");
            SharedPrefManager.getInstance().set("AUTHORISED", true);
            // The topic uses the same id as MAIN_USER_ID, so the check below shows the app
            // unsubscribing that user's topic on sign-out.
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/user-1-7");

            MainFragmentActivity activity = AppTestSupport.start();

            assertFalse(MainUserModel.getInstance().isLogged());
            assertFalse(topics().contains("/topics/user-1-7"));
            Intent login = SignIn.nextStartedActivity(AccountActivity.class);
            // The default of true means a missing extra fails the check; the app must mark the
            // login as not skippable.
            assertFalse(login.getBooleanExtra(AccountActivity.EXTRA_IS_SKIPPABLE, true));
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class, login).setup().get();
            // Skip here only leaves the onboarding pages; on the login page the hidden "not now"
            // leaves no way past the login.
            account.findViewById(R.id.skip_button).performClick();
            AppTestSupport.waitUntil(() -> SignIn.loginScreen(account) != null);
            assertEquals(View.GONE, account.findViewById(R.id.not_now).getVisibility());

            // The login can't be skipped: back leaves the conference.
            account.onBackPressed();
            // Back on the login page must also finish the main activity, closing the conference.
            AppTestSupport.waitUntil(activity::isFinishing);
        }
    }

    @Test
    public void aWhitelistConferenceSignsInOnlyTheEmailsOnItsList() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            setLoginType(server, "whitelist");
            server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            server.accounts().addAccount("eve@elsewhere.example", "secret-2", "Eve Stone");
            // Both accounts have valid passwords, so the whitelist entry is the only difference
            // between them.
            server.accounts().addToWhitelist("ada@summit.example");

            MainFragmentActivity activity = AppTestSupport.start();
            AccountActivity account = SignIn.openLogin(activity);
            SignIn.enter(account, "eve@elsewhere.example", "secret-2");
            AppTestSupport.waitUntil(() -> AppTestSupport.texts().contains(activity.getString(R.string.auth_authorization_dialog_whitelist_error)));
            // The refused address must leave no signed-in user behind.
            assertFalse(MainUserModel.getInstance().isLogged());

            // Try again reopens the form in the same AccountActivity, where the listed address
            // then signs in.
            SignIn.authorizationDialog().findViewById(R.id.try_again_button).performClick();
            SignIn.enter(account, "ada@summit.example", "secret-1");
            AppTestSupport.waitUntil(() -> AppTestSupport.texts().contains(activity.getString(R.string.auth_authorization_dialog_successfully_logged_in_msg)));
        }
    }

    /** Serves the configuration with this login type ("close", "whitelist"). */
    private static void setLoginType(ConferenceServer server, String type) throws Exception {
        // Reads configuration.json afresh on each call and sets app.login.login_type; addProperty
        // replaces any value already there.
        JsonObject configuration = ConferenceServer.read("configuration.json");
        configuration.getAsJsonObject("app").getAsJsonObject("login").addProperty("login_type", type);
        server.setConfiguration(configuration);
    }

    /**
     * Gets the private topics set of the FirebaseMessaging instance by reflection, to show which
     * topics the app is subscribed to.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws ReflectiveOperationException {
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        return (Set<String>) topics.get(FirebaseMessaging.getInstance());
    }
}
