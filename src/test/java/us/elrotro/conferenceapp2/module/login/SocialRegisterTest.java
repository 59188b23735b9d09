/*
 * Checks that signing up with Facebook on the register screen creates a server account from the
 * Facebook user's e-mail, name and id. It also checks that the account is subscribed and that the
 * app ends up signed in as it. Social login is first switched on in the configuration the server
 * hands out. Each activity the app starts is built by the test from the intent it recorded.
 */
package us.elrotro.conferenceapp2.module.login;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class SocialRegisterTest {

    @Test
    public void signUpWithFacebookCreatesTheAccountThatFacebookNames() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            JsonObject configuration = ConferenceServer.read("configuration.json");
            configuration.getAsJsonObject("app").addProperty("social_login", true);
            server.setConfiguration(configuration);
            MainFragmentActivity activity = AppTestSupport.start();
            // Robolectric only records the intents the app starts, so the test builds the
            // onboarding activity from the one it waits for.
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                    SignIn.nextStartedActivity(AccountActivity.class)).setup().get();
            account.findViewById(R.id.register_button).performClick();
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                    SignIn.nextStartedActivity(RegisterActivity.class)).setup().get();

            // Makes the next Facebook sign-in give user fb-3 with this token, e-mail and name.
            SimpleFacebook.signIn("fb-3", "fb-token-3", "lin@summit.example", "Lin Wu");
            register.findViewById(R.id.login_facebook).performClick();
            waitUntil(() -> texts().contains(activity.getString(R.string.auth_authorization_dialog_account_created_msg)));
            SignIn.authorizationDialog().findViewById(R.id.skip_button).performClick();
            SignIn.nextStartedActivity(MainUserEditProfileActivity.class);

            assertEquals("Lin Wu", server.accounts().account("lin@summit.example").get("name").getAsString());
            // The server copies facebook_user_id from the registration body, so this shows the app
            // passed on Facebook's id.
            assertEquals("fb-3", server.accounts().account("lin@summit.example").get("facebook_user_id").getAsString());
            assertTrue(server.accounts().apps("lin@summit.example").contains("1"));
            // The app's signed-in user is the account the server created, matched by the id the
            // server assigned.
            assertEquals(server.accounts().account("lin@summit.example").get("id").getAsString(), MainUserModel.getInstance().getId());
        }
    }
}
