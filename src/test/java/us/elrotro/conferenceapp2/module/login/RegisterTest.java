/*
 * Drives sign-up from start to finish against a local ConferenceServer, in two rounds. First it
 * goes through the register screen reached from the onboarding, where an e-mail the server already
 * holds is refused. Then it goes through the sign-up page linked from the login page, where a new
 * e-mail creates the account. SignIn supplies the login steps, the dialog lookup and the capture
 * of started intents, and AppTestSupport supplies the server, the program start and the waits. The
 * closing checks compare what the server kept with the signed-in user model and the menu header.
 */
package us.elrotro.conferenceapp2.module.login;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/**
 * RobolectricTestRunner runs the activities on the JVM, so a started activity is only recorded as
 * an intent, and the test builds it itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void signUpRefusesAnEmailThatExistsThenCreatesSignsInAndSubscribesANewAccount() throws Exception {
        // Try-with-resources closes the server when the test ends, whether it passes or fails.
        try (ConferenceServer server = AppTestSupport.startServer()) {
            // The existing account whose e-mail the first sign-up reuses, so that this sign-up
            // fails.
            server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            MainFragmentActivity activity = AppTestSupport.start();
            // The program opens the onboarding by itself on its first start; its intent is taken
            // from the queue of started activities and built by hand.
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                    SignIn.nextStartedActivity(AccountActivity.class)).setup().get();
            account.findViewById(R.id.register_button).performClick();
            // The register button hands over to RegisterActivity and finishes the onboarding.
            assertTrue(account.isFinishing());
            // The controller is kept so that the register screen's lifecycle can be ended before
            // the second round.
            ActivityController<RegisterActivity> registerScreen = Robolectric.buildActivity(RegisterActivity.class,
                    SignIn.nextStartedActivity(RegisterActivity.class)).setup();
            RegisterActivity register = registerScreen.get();

            ((EditText) register.findViewById(R.id.name)).setText("Grace Lis");
            ((EditText) register.findViewById(R.id.email)).setText("ada@summit.example");
            ((EditText) register.findViewById(R.id.password)).setText("secret-2");
            register.findViewById(R.id.send).performClick();
            // The refusal shows two messages; the test waits for the "user exists" one, so the
            // server has answered before the second message is asserted.
            waitUntil(() -> texts().contains(activity.getString(R.string.auth_authorization_dialog_email_user_exists_msg)));
            assertTrue(texts().contains(activity.getString(R.string.auth_authorization_dialog_failed_to_create_account_msg)));
            // Try again closes the failure dialog.
            SignIn.authorizationDialog().findViewById(R.id.try_again_button).performClick();
            // Ending the register screen keeps it from lingering as a second screen while the
            // login path runs.
            registerScreen.pause().stop().destroy();

            // The sign-up page that the login page links to creates the new account.
            AccountActivity login = SignIn.openLogin(activity);
            SignIn.loginScreen(login).getView().findViewById(R.id.goSignUp).performClick();
            // A one-element array lets the lambda keep the fragment it finds, since a local
            // captured by a lambda must be effectively final.
            Fragment[] signUp = new Fragment[1];
            waitUntil(() -> (signUp[0] = login.getSupportFragmentManager().findFragmentByTag(AccountRegisterFragment.TAG)) != null
                    && signUp[0].getView() != null);
            View form = signUp[0].getView();
            ((EditText) form.findViewById(R.id.name)).setText("Grace Lis");
            ((EditText) form.findViewById(R.id.email)).setText("grace@summit.example");
            ((EditText) form.findViewById(R.id.password)).setText("secret-2");
            form.findViewById(R.id.send).performClick();
            waitUntil(() -> texts().contains(activity.getString(R.string.auth_authorization_dialog_account_created_msg)));
            // Skip closes the success dialog, and the app then starts the profile editor; taking
            // that intent clears it from the queue.
            SignIn.authorizationDialog().findViewById(R.id.skip_button).performClick();
            SignIn.nextStartedActivity(MainUserEditProfileActivity.class);

            assertEquals("Grace Lis", server.accounts().account("grace@summit.example").get("name").getAsString());
            // Creating the account also subscribed it to app "1".
            assertTrue(server.accounts().apps("grace@summit.example").contains("1"));
            // The user model holds the id that the server gave the new account.
            assertEquals(server.accounts().account("grace@summit.example").get("id").getAsString(), MainUserModel.getInstance().getId());
            assertTrue(MainUserModel.getInstance().isAuthorised());
            assertEquals("Grace Lis", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        }
    }
}
