/*
 * Checks social sign-in on the login page, with social_login turned on in the configuration the
 * server serves. LinkedIn is tried twice and refused: first with no session, then with a token the
 * server doesn't know. Facebook then signs in Ada, whose profile holds the Facebook id that the
 * token maps to. The final checks compare the server's calls, its subscriptions and the account id
 * with the signed-in user model.
 */
package us.elrotro.conferenceapp2.module.login;

import android.view.View;

import com.google.gson.JsonObject;
import com.linkedin.platform.LISessionManager;
import com.meetingapplication.play.R;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @Test
    public void linkedInAndFacebookSignInTheAccountThatTheServiceVouchesFor() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            // The stored configuration is read, social_login is set to true, and the result is
            // given to the server before the program starts, so the login page shows its social
            // buttons.
            JsonObject configuration = ConferenceServer.read("configuration.json");
            configuration.getAsJsonObject("app").addProperty("social_login", true);
            server.setConfiguration(configuration);
            // addAccount returns the new account's id, which is compared with the user model at
            // the end.
            String id = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            // Ada's facebook_user_id of fb-1 ties her to the Facebook user that fb-token-1 names.
            server.accounts().setProfile("ada@summit.example", "facebook_user_id", "fb-1");
            server.accounts().addSocialToken("facebook", "fb-token-1", "fb-1");
            MainFragmentActivity activity = AppTestSupport.start();
            AccountActivity account = SignIn.openLogin(activity);
            View login = SignIn.loginScreen(account).getView();
            assertEquals(View.VISIBLE, login.findViewById(R.id.socials).getVisibility());

            // Without a LinkedIn account, LinkedIn signs no one in.
            login.findViewById(R.id.login_linkedin).performClick();
            // With no LinkedIn session, the app's only answer is a toast with the connection
            // problem message.
            waitUntil(() -> activity.getString(R.string.auth_social_media_account_connection_problem).equals(ShadowToast.getTextOfLatestToast()));

            // A LinkedIn account that the server doesn't know is refused.
            LISessionManager.signIn("li-token-9");
            login.findViewById(R.id.login_linkedin).performClick();
            waitUntil(() -> texts().contains(activity.getString(R.string.auth_authorization_dialog_login_failed_msg)));
            assertTrue(server.accounts().calls().contains("POST /auth/login_linkedin"));
            // Try again closes the failure dialog and leaves the login page ready for the next
            // attempt.
            SignIn.authorizationDialog().findViewById(R.id.try_again_button).performClick();

            // Facebook vouches for Ada.
            SimpleFacebook.signIn("fb-1", "fb-token-1", "ada@summit.example", "Ada Nowak");
            login.findViewById(R.id.login_facebook).performClick();
            waitUntil(() -> texts().contains(activity.getString(R.string.auth_authorization_dialog_successfully_logged_in_msg)));
            SignIn.authorizationDialog().findViewById(R.id.skip_button).performClick();
            // Taking the editor's intent clears it from the queue of started activities.
            SignIn.nextStartedActivity(MainUserEditProfileActivity.class);
            assertTrue(server.accounts().calls().contains("POST /auth/login_facebook"));
            // Signing in also subscribed Ada to app "1".
            assertTrue(server.accounts().apps("ada@summit.example").contains("1"));
            assertEquals(id, MainUserModel.getInstance().getId());
            assertTrue(MainUserModel.getInstance().isAuthorised());
        }
    }
}
