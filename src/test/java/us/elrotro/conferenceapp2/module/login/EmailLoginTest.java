/*
 * Drives the e-mail login screen end to end against the local conference server. It covers checks
 * on the e-mail field itself, a refused password, a consent request that must outlive the activity
 * being recreated, and a sign-in that fetches the profile and subscribes the user. Every assertion
 * on calls goes through accountCalls, which drops Twitter traffic, so the lists hold only login,
 * profile and subscription requests in the order the server received them. The user model
 * singleton and the main activity's header are checked last, once the profile editor has been
 * started.
 */
package us.elrotro.conferenceapp2.module.login;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    @Test
    public void emailLoginRefusesBadInputAsksForConsentThenSignsInAndSubscribes() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            // The account is created with the terms already accepted.
            String id = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            // Withdrawing consent makes the server answer even the right password with error 99,
            // until a login carries gdpr_compliant=true.
            server.accounts().requireConsent("ada@summit.example");
            MainFragmentActivity activity = AppTestSupport.start();
            AccountActivity account = SignIn.openLogin(activity);
            EditText email = SignIn.loginScreen(account).getView().findViewById(R.id.email);

            // The form refuses an empty or malformed e-mail before any call.
            SignIn.enter(account, "", "secret-1");
            // An empty e-mail and a malformed one each set their own error text on the field.
            assertEquals(activity.getString(R.string.common_empty_field_error), String.valueOf(email.getError()));
            SignIn.enter(account, "ada-at-summit", "secret-1");
            assertEquals(activity.getString(R.string.common_invalid_email_format), String.valueOf(email.getError()));
            assertTrue(accountCalls(server).isEmpty());

            // A wrong password is refused.
            SignIn.enter(account, "ada@summit.example", "wrong");
            waitUntil(() -> texts().contains(activity.getString(R.string.auth_authorization_dialog_login_failed_msg)));
            // The server answers a wrong password with status 400 and error 201, which the dialog
            // shows as the bad e-mail message.
            assertTrue(texts().contains(activity.getString(R.string.auth_authorization_dialog_login_bad_email)));
            SignIn.authorizationDialog().findViewById(R.id.try_again_button).performClick();
            // Exactly one login reached the server, so both refused entries above stopped in the
            // form.
            assertEquals(Collections.singletonList("POST /auth/login"), accountCalls(server));

            // The server asks for consent; the device turns, and accepting both terms signs in.
            SignIn.enter(account, "ada@summit.example", "secret-1");
            // The consent dialog is found by its fragment tag and must have built its dialog
            // before the device turns.
            waitUntil(() -> account.getSupportFragmentManager().findFragmentByTag("dialog") != null
                    && ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog() != null);
            // Recreating the activity checks that the consent dialog is restored from saved state.
            // From here the old account reference is stale, so lookups go through turned.
            AccountActivity turned = SignIn.turnLogin();
            waitUntil(() -> turned.getSupportFragmentManager().findFragmentByTag("dialog") != null
                    && ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog() != null);
            View consent = ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
            ((CheckBox) consent.findViewById(R.id.terms_and_privacy_checkbox)).setChecked(true);
            ((CheckBox) consent.findViewById(R.id.services_checkbox)).setChecked(true);
            // The server accepts this third login only if it carries gdpr_compliant=true, so the
            // success message shows the app sent consent.
            consent.findViewById(R.id.send).performClick();
            waitUntil(() -> texts().contains(activity.getString(R.string.auth_authorization_dialog_successfully_logged_in_msg)));
            SignIn.authorizationDialog().findViewById(R.id.skip_button).performClick();
            SignIn.nextStartedActivity(MainUserEditProfileActivity.class);

            // The calls are three logins (wrong password, consent asked, consent given), then the
            // profile fetch and the subscription, in that order.
            assertEquals(Arrays.asList("POST /auth/login", "POST /auth/login", "POST /auth/login", "GET /me",
                    "POST /users/global/subscribe"), accountCalls(server));
            assertTrue(server.accounts().apps("ada@summit.example").contains("1"));
            assertTrue(MainUserModel.getInstance().isAuthorised());
            assertEquals(id, MainUserModel.getInstance().getId());
            // The header's name comes from the profile that GET /me returned.
            assertEquals("Ada Nowak", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        }
    }

    /** The account calls, less Twitter's (the login page asks Twitter for a token when it opens). */
    private static List<String> accountCalls(ConferenceServer server) {
        return server.accounts().calls().stream().filter(call -> !call.contains(" /twitter/")).collect(Collectors.toList());
    }
}
