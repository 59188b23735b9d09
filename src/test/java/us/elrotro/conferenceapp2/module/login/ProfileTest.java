/*
 * Follows a signed-in user from the profile screen to the profile editor. The profile must show
 * the server's name, organisation, group and social link, and list favourite events that open
 * their details. The editor refuses a blank name and takes a picture from the gallery. A save with
 * an expired token is refused, the tokens are refreshed, and the retry uploads every field and the
 * photo. The server is seeded with the profile, the group and the favourites before the app
 * starts. picture writes the PNG that the gallery result points to.
 */
package us.elrotro.conferenceapp2.module.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Test
    public void myProfileShowsTheUserAndFavouritesAndTheEditorSavesNameOrganisationBioAndPhoto() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            String id = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            server.accounts().setProfile("ada@summit.example", "organization", "Summit Labs");
            // Only a Facebook link is set, so the profile must show the Facebook row and hide the
            // Twitter one.
            server.accounts().setProfile("ada@summit.example", "facebook_profile_url", server.url() + "pages/ada");
            server.accounts().setGroup("ada@summit.example", "Speakers");
            // Seeds the favourites for this user before the app starts, so the list below has
            // entries to show.
            server.agenda.addFavourite(id, "24", "232");
            MainFragmentActivity activity = AppTestSupport.start();
            // The editor intent started after the sign-in is kept and only built into an activity
            // after the profile checks.
            Intent editor = SignIn.asUser(activity, "ada@summit.example", "secret-1");

            // My profile, from the menu's header.
            activity.findViewById(R.id.user_profile).performClick();
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserProfileFragment);
            View profile = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
            waitUntil(() -> texts().contains("Speakers"));
            assertTrue(texts().containsAll(java.util.Arrays.asList("Ada Nowak", "Summit Labs")));
            assertEquals(View.VISIBLE, profile.findViewById(R.id.facebook_layout).getVisibility());
            assertEquals(View.GONE, profile.findViewById(R.id.twitter_layout).getVisibility());
            // The details request carries the account id in its path.
            assertTrue(server.accounts().calls().contains("GET /users/details/" + id + "/1"));

            // My favourite events, under my details; a tap opens one.
            ListView favourites = profile.findViewById(R.id.list);
            // Waits until the adapter holds two favourites.
            waitUntil(() -> favourites.getAdapter().getCount() == 2);
            // Selecting the second row scrolls it into view, so its title shows and it is the last
            // child clicked below.
            favourites.setSelection(1);
            waitUntil(() -> texts().contains("Kernels in the cloud"));
            // Clicks the last visible child as position 1 with id 1; that must open
            // EventDetailsFragment and show the event's description.
            favourites.performItemClick(favourites.getChildAt(favourites.getChildCount() - 1), 1, 1);
            waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventDetailsFragment);
            waitUntil(() -> texts().contains("Running your own kernel on rented machines."));

            // The editor that the app opened after the sign-in.
            Activity edit = Robolectric.buildActivity(MainUserEditProfileActivity.class, editor).setup().get();
            EditText name = edit.findViewById(R.id.user_name);
            shadowOf(edit).setCurrentFocus(name); // the user types in it
            assertEquals("Ada Nowak", name.getText().toString());
            // A single space counts as empty, so the name must be trimmed before the empty check.
            name.setText(" ");
            edit.findViewById(R.id.update_profile_button).performClick();
            assertEquals(edit.getString(R.string.common_empty_field_error), String.valueOf(name.getError()));

            // A picture from the gallery, scaled and kept for the upload.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Storage permission is granted first, so the photo tap is not held up by a permission
            // request.
            edit.findViewById(R.id.user_photo).performClick();
            // The positive button of the dialog the photo tap opens is the choice that leads to
            // the gallery.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A one-element array lets the lambda keep the intent it found, since a lambda can
            // only capture effectively final locals.
            ShadowActivity.IntentForResult[] gallery = new ShadowActivity.IntentForResult[1];
            // Each poll takes the next activity started for result; any other one is dropped until
            // one with ACTION_GET_CONTENT appears.
            waitUntil(() -> (gallery[0] = shadowOf(edit).getNextStartedActivityForResult()) != null
                    && Intent.ACTION_GET_CONTENT.equals(gallery[0].intent.getAction()));
            // Hands back the file URI of the temporary PNG as the gallery's result.
            shadowOf(edit).receiveResult(gallery[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
            // A non-null tag on user_photo marks the picture as processed and ready for the
            // upload.
            waitUntil(() -> edit.findViewById(R.id.user_photo).getTag() != null);

            // The new name, organisation and bio are typed now but saved only by the second save
            // below.
            name.setText("Ada Nowak-Lis");
            ((EditText) edit.findViewById(R.id.user_organization)).setText("Open Labs");
            ((EditText) edit.findViewById(R.id.user_bio)).setText("Builds compilers.");

            // An expired token is refused; the app refreshes its tokens and the next save goes through.
            String expired = SharedPrefManager.getInstance().getString("ACCESS_TOKEN", "");
            // The token from sign-in was kept so the refresh can be seen when the stored token
            // changes.
            server.accounts().expireAccessTokens("ada@summit.example");
            // This first save uses the expired token.
            edit.findViewById(R.id.update_profile_button).performClick();
            // It fails with the update-failed toast, the stored token then changes, and the server
            // still has the old name.
            waitUntil(() -> edit.getString(R.string.auth_profile_account_update_failed_msg).equals(ShadowToast.getTextOfLatestToast()));
            waitUntil(() -> !expired.equals(SharedPrefManager.getInstance().getString("ACCESS_TOKEN", expired)));
            assertTrue(server.accounts().calls().contains("POST /auth/refresh_token"));
            assertEquals("Ada Nowak", server.accounts().account("ada@summit.example").get("name").getAsString());

            // The retry uses the refreshed token; the wait needs both the server holding a
            // photo_url and the main activity's header showing the new name.
            edit.findViewById(R.id.update_profile_button).performClick();
            waitUntil(() -> server.accounts().account("ada@summit.example").has("photo_url")
                    && "Ada Nowak-Lis".equals(((TextView) activity.findViewById(R.id.user_name)).getText().toString()));
            assertEquals("Open Labs", server.accounts().account("ada@summit.example").get("organization").getAsString());
            assertEquals("Builds compilers.", server.accounts().account("ada@summit.example").get("bio").getAsString());
            String photoUrl = server.accounts().account("ada@summit.example").get("photo_url").getAsString();
            // The photo is looked up by the last path segment of photo_url.
            byte[] photo = server.accounts().photo(photoUrl.substring(photoUrl.lastIndexOf('/') + 1));
            // The stored photo is checked only by its first two bytes.
            assertEquals((byte) 0xFF, photo[0]);
            assertEquals((byte) 0xD8, photo[1]);
            // The menu's header shows the new photo.
            waitUntil(() -> server.accounts().calls().contains("GET /photos/" + photoUrl.substring(photoUrl.lastIndexOf('/') + 1)));
        }
    }

    /** A picture that the gallery hands back. */
    private static File picture() throws Exception {
        // Writes a 40 by 30 bitmap of one solid colour to a new temporary file as PNG, a lossless
        // format, so the quality of 100 does not change the output.
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
