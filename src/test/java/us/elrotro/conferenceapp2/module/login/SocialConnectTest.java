/*
 * Checks that the profile editor connects Facebook, Twitter and LinkedIn to a signed-in account.
 * Ada signs in through SignIn, and the test opens my profile and then the editor through the
 * options menu. For Facebook and LinkedIn it gives the server a token, signs the service's SDK
 * class in with it, ticks the editor's box and waits for the user model and the server to hold the
 * service's user id. Twitter goes through its WebView dialog: the test fetches the authorize page
 * from the server and hands its HTML to the page's JavaScript interface. Reopening the editor
 * afterwards checks which boxes are ticked.
 */
package us.elrotro.conferenceapp2.module.login;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.view.Window;

import android.widget.CheckBox;

import com.linkedin.platform.LISessionManager;
import com.meetingapplication.play.R;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class SocialConnectTest {

    @Test
    public void theProfileEditorConnectsFacebookTwitterAndLinkedIn() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            MainFragmentActivity activity = AppTestSupport.start();
            SignIn.asUser(activity, "ada@summit.example", "secret-1");

            // Now that Ada is signed in, the header's user profile opens my profile rather than
            // the onboarding.
            activity.findViewById(R.id.user_profile).performClick();
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserProfileFragment);
            Fragment editor = openEditor(activity);

            // Facebook vouches for its user fb-7, and the server connects it to Ada's account.
            server.accounts().addSocialToken("facebook", "fb-token-7", "fb-7");
            SimpleFacebook.signIn("fb-7", "fb-token-7", "ada@summit.example", "Ada Nowak");
            editor.getView().findViewById(R.id.facebook_checkbox).performClick();
            waitUntil(() -> "fb-7".equals(MainUserModel.getInstance().getFacebookId()));
            // The connection went through the server's Facebook connect call.
            assertTrue(server.accounts().calls().contains("POST /auth/connect/facebook"));
            assertEquals("fb-7", server.accounts().account("ada@summit.example").get("facebook_user_id").getAsString());

            // Twitter: the person signs in on Twitter's page, which shows the verifier to the dialog.
            server.accounts().signInTwitter("42", "ada_tw", "Ada on Twitter");
            // The box is ticked only once the app has stored a request token in shared preferences
            // under requestToken.
            waitUntil(() -> !SharedPrefManager.getInstance().getString("requestToken", "").isEmpty());
            editor.getView().findViewById(R.id.twitter_checkbox).performClick();
            // A one-element array lets the lambda keep the page it finds.
            WebView[] page = new WebView[1];
            waitUntil(() -> (page[0] = twitterPage()) != null && shadowOf(page[0]).getLastLoadedUrl() != null);
            // The oauth_token that the page was loaded with is the request token that the server's
            // authorize page needs.
            String requestToken = Uri.parse(shadowOf(page[0]).getLastLoadedUrl()).getQueryParameter("oauth_token");
            String html;
            // The page is fetched straight from the server, because Robolectric's WebView does not
            // load pages.
            try (InputStream in = new URL(server.url() + "twitter/oauth/authorize?oauth_token=" + requestToken).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The object the dialog registered under the name HTMLOUT.
            Object javascript = shadowOf(page[0]).getJavascriptInterface("HTMLOUT");
            // Calling obtain with the HTML does what the page's own script would do; reflection
            // calls it without naming the interface's class.
            javascript.getClass().getMethod("obtain", String.class).invoke(javascript, html);
            waitUntil(() -> "42".equals(MainUserModel.getInstance().getTwitterId()));
            assertTrue(server.accounts().calls().contains("POST /auth/connect/twitter"));
            assertEquals("42", server.accounts().account("ada@summit.example").get("twitter_user_id").getAsString());
            // The saved profile goes back to my profile; the editor, opened again, ticks Twitter's box, not LinkedIn's.
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserProfileFragment);
            View boxes = openEditor(activity).getView();
            assertTrue(((CheckBox) boxes.findViewById(R.id.twitter_checkbox)).isChecked());
            // Only Twitter was connected here, so LinkedIn's box stays unticked until the next
            // step.
            assertFalse(((CheckBox) boxes.findViewById(R.id.linkedin_checkbox)).isChecked());

            // LinkedIn vouches for its user li-7 through its session's token.
            server.accounts().addSocialToken("linkedin", "li-token-7", "li-7");
            // LISessionManager.signIn gives the LinkedIn session the token that the server maps to
            // li-7.
            LISessionManager.signIn("li-token-7");
            boxes.findViewById(R.id.linkedin_checkbox).performClick();
            waitUntil(() -> "li-7".equals(MainUserModel.getInstance().getLinkedInId()));
            assertTrue(server.accounts().calls().contains("POST /auth/connect/linkedin"));
            assertEquals("li-7", server.accounts().account("ada@summit.example").get("linkedin_user_id").getAsString());
        }
    }

    /** Edit profile, from my profile's menu. */
    private static Fragment openEditor(MainFragmentActivity activity) {
        // A RoboMenuItem titled with the edit-profile text is passed to onMenuItemSelected, as a
        // tap on that options-menu entry would be.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(activity).setTitle(activity.getString(R.string.actionbar_edit_profile)));
        // The test waits for the editor to be resumed, not only added, so that its view and boxes
        // are ready.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserEditProfileFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).isResumed());
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The Twitter dialog's page while it shows. */
    private static WebView twitterPage() {
        for (View root : AppTestSupport.windows()) {
            // The dialog's window is found by its webkitWebView; the first shown one is returned,
            // or null while none shows.
            if (root.findViewById(R.id.webkitWebView) != null && root.isShown()) {
                return root.findViewById(R.id.webkitWebView);
            }
        }
        return null;
    }
}
