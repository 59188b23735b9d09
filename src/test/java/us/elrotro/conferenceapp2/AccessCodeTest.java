/*
 * Checks the access-code gate at app start. The server's configuration is changed to require a
 * code, and the launcher activity then shows an input dialog. A wrong code brings a new dialog and
 * an error, while the splash stays up and nothing is stored; the right code is stored and opens
 * the events list. codeDialog returns the latest dialog only when it is a showing MaterialDialog
 * with an input field, so a dismissed dialog reads as null.
 */
package us.elrotro.conferenceapp2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class AccessCodeTest {

    private static MaterialDialog codeDialog() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null
                && ShadowDialog.getLatestDialog().isShowing() ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static void enter(MaterialDialog dialog, String code) {
        dialog.getInputEditText().setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void refusesAWrongCodeAndLetsTheRightOneIn() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            JsonObject configuration = ConferenceServer.read("configuration.json");
            // The flag is set before the activity is built, so the app sees it from the start.
            configuration.getAsJsonObject("app").addProperty("code_authorization_required", true);
            server.setConfiguration(configuration);
            // Registers SUMMIT-2030 under "1" as the code the server accepts.
            server.setAccessCode("1", "SUMMIT-2030");

            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
            waitUntil(() -> codeDialog() != null);
            MaterialDialog first = codeDialog();
            enter(first, "GUESS");
            // After a refusal the app shows a new dialog, so the wait asks for one other than the
            // first.
            waitUntil(() -> codeDialog() != null && codeDialog() != first);
            assertTrue(texts().contains(activity.getString(R.string.configuration_code_invalid)));
            assertTrue(SplashScreen.getInstance().isShowing());
            assertFalse(SharedPrefManager.getInstance().contains("ACCESS_CODE"));

            enter(codeDialog(), "SUMMIT-2030");
            waitUntil(() -> !SplashScreen.getInstance().isShowing());

            // The accepted code is stored under ACCESS_CODE.
            assertEquals("SUMMIT-2030", SharedPrefManager.getInstance().getString("ACCESS_CODE", ""));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventsListFragment);
        }
    }
}
