/*
 * Tests the password reset from two screens, the login page inside AccountActivity and the
 * separate LoginActivity, and then signs in from LoginActivity. resetPassword clicks a
 * forgot-password view, finds the first EditText in the alert dialog this opens, types the address
 * and confirms. The outcome is read from the latest toast. The server's list of reset requests
 * shows that only the known address was recorded, once per successful reset.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void theLoginScreenResetsAKnownPasswordRefusesAnUnknownEmailAndSignsIn() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            MainFragmentActivity activity = AppTestSupport.start();
            // The intent AccountActivity is built from is the one the app started, so the
            // onboarding gets the extras the app set.
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                    SignIn.nextStartedActivity(AccountActivity.class)).setup().get();
            // The onboarding's login page resets a password.
            account.findViewById(R.id.skip_button).performClick();
            // Skip moves from the onboarding pages to the login page, whose fragment appears
            // later, hence the wait.
            waitUntil(() -> SignIn.loginScreen(account) != null);
            resetPassword(SignIn.loginScreen(account).getView().findViewById(R.id.forgot_password), "ada@summit.example");
            waitUntil(() -> activity.getString(R.string.auth_reset_password_success_title).equals(ShadowToast.getTextOfLatestToast()));
            // The login button finishes AccountActivity; the LoginActivity it starts is then built
            // from that intent.
            account.findViewById(R.id.login_button).performClick();
            assertTrue(account.isFinishing());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    SignIn.nextStartedActivity(LoginActivity.class)).setup().get();

            // An unknown address gives the generic error toast instead of the success toast.
            resetPassword(login.findViewById(R.id.forgot_password), "nobody@summit.example");
            waitUntil(() -> activity.getString(R.string.common_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
            resetPassword(login.findViewById(R.id.forgot_password), "ada@summit.example");
            waitUntil(() -> activity.getString(R.string.auth_reset_password_success_title).equals(ShadowToast.getTextOfLatestToast()));
            // Exactly two entries: one for each successful reset of the known address, and none
            // for the unknown one.
            assertEquals(Collections.nCopies(2, "ada@summit.example"), server.accounts().passwordResets());

            // The same screen signs in; its form refuses a malformed e-mail before any call.
            EditText email = login.findViewById(R.id.email);
            // With a malformed address the send click must set an error on the field and make no
            // login call.
            email.setText("ada-at-summit");
            ((EditText) login.findViewById(R.id.password)).setText("secret-1");
            login.findViewById(R.id.send).performClick();
            assertEquals(activity.getString(R.string.common_invalid_email_format), String.valueOf(email.getError()));
            assertFalse(server.accounts().calls().contains("POST /auth/login"));
            email.setText("ada@summit.example");
            // The same form with a valid address now signs in, and skipping the success dialog
            // opens the profile editor.
            login.findViewById(R.id.send).performClick();
            waitUntil(() -> texts().contains(activity.getString(R.string.auth_authorization_dialog_successfully_logged_in_msg)));
            SignIn.authorizationDialog().findViewById(R.id.skip_button).performClick();
            SignIn.nextStartedActivity(MainUserEditProfileActivity.class);
            assertTrue(server.accounts().apps("ada@summit.example").contains("1"));
            assertEquals("Ada Nowak", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        }
    }

    /**
     * Takes the latest dialog right after the click, so the click must show the AlertDialog at
     * once; a dialog shown later would leave an older one in hand.
     */
    private static void resetPassword(View forgotPassword, String email) {
        forgotPassword.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        editText(dialog.getWindow().getDecorView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth first, children in index order, and returns the first EditText; a view that
     * is neither an EditText nor a ViewGroup yields null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a plain view, so the
        // casts run only on a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
