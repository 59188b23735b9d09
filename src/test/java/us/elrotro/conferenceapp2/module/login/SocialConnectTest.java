package us.elrotro.conferenceapp2.module.login;

import android.support.v4.app.Fragment;
import android.view.Window;

import com.meetingapplication.play.R;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class SocialConnectTest {

    @Test
    public void theProfileEditorConnectsFacebook() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            MainFragmentActivity activity = AppTestSupport.start();
            SignIn.asUser(activity, "ada@summit.example", "secret-1");

            // Edit profile, from my profile's menu.
            activity.findViewById(R.id.user_profile).performClick();
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserProfileFragment);
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(activity).setTitle(activity.getString(R.string.actionbar_edit_profile)));
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserEditProfileFragment
                    && activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).isResumed());
            Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

            // Facebook vouches for its user fb-7, and the server connects it to Ada's account.
            server.accounts().addSocialToken("facebook", "fb-token-7", "fb-7");
            SimpleFacebook.signIn("fb-7", "fb-token-7", "ada@summit.example", "Ada Nowak");
            editor.getView().findViewById(R.id.facebook_checkbox).performClick();
            waitUntil(() -> "fb-7".equals(MainUserModel.getInstance().getFacebookId()));
            assertTrue(server.accounts().calls().contains("POST /auth/connect/facebook"));
            assertEquals("fb-7", server.accounts().account("ada@summit.example").get("facebook_user_id").getAsString());
        }
    }
}
