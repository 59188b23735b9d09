/*
 * Walks through the photo booth using a ConferenceServer's content. The first visit shows a
 * tutorial dialog, which the test dismisses, and the grid lays out two photos. A photo's page
 * shows its like count, and liking then unliking must change both the counter and the count the
 * server keeps. Sharing wraps the image URL in a chooser. Taking a photo goes through a camera
 * intent: the test writes the output file itself and returns RESULT_OK. The app must then upload
 * the file, post it to the gallery and offer to share it, and a later visit must skip the
 * tutorial.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.List;

import standin.ConferenceServer;
import standin.ContentCalls;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.module.Screens.back;
import static us.elrotro.conferenceapp2.module.Screens.near;
import static us.elrotro.conferenceapp2.module.Screens.started;
import static us.elrotro.conferenceapp2.module.Screens.text;

@RunWith(RobolectricTestRunner.class)
public class PhotoBoothTest {

    @Test
    public void galleryLikesUploadAndSharing() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();
            PhotoBoothGridFragment booth = AppTestSupport.openMenuRow(activity, "Photo booth", PhotoBoothGridFragment.class);
            // The list is taken once and read again after each action, so the server's later
            // requests must appear in it in request order.
            List<ContentCalls.Call> calls = server.content().calls();

            // The tutorial shows on the first visit.
            waitUntil(() -> booth.getChildFragmentManager().findFragmentByTag(TutorialDialog.TAG) != null);
            waitUntil(() -> texts().contains(activity.getString(R.string.tutorial_done_button_text)));
            text(activity.getString(R.string.tutorial_done_button_text)).performClick();

            // The gallery, and a photo's page in its pager.
            GridView grid = booth.getView().findViewById(R.id.gridview);
            // Two child views means the grid has laid out both photos.
            waitUntil(() -> grid.getChildCount() == 2);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            waitUntil(() -> texts().contains("Team photo"));
            TextView likes = (TextView) near(text("Team photo"), R.id.likes_counter);
            // The counter starts at the server's value of 3.
            assertEquals("3", likes.getText().toString());

            // Like, then unlike: the count changes and the server keeps it.
            near(likes, R.id.like_icon).performClick();
            waitUntil(() -> likes.getText().toString().equals("4"));
            // The like is the first recorded call, sent to the photo's likes path.
            assertEquals("photo_booth/27/1901/likes", calls.get(0).path());
            // photo reads the count the server now stores, which proves the like was saved and not
            // only shown.
            assertEquals(4, photo(server, 1901).get("likes").getAsInt());
            near(likes, R.id.like_icon).performClick();
            waitUntil(() -> likes.getText().toString().equals("3"));
            // Unliking brings the stored count back from 4 to 3. It is the second call, which is
            // why the upload below starts at index 2.
            assertEquals(3, photo(server, 1901).get("likes").getAsInt());

            // Share a photo of the gallery.
            near(likes, R.id.share_photo).performClick();
            Intent shared = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
            // Shared text is the hashtag, a space, then the image's full URL on the server.
            assertEquals("#oss2030 " + server.url() + "images/booth/1901.png", shared.getStringExtra(Intent.EXTRA_TEXT));

            // Take a photo: the camera hands back its file; with the overlay it is uploaded and
            // posted, and joins the gallery.
            back(activity);
            booth.getView().findViewById(R.id.take_photo_button).performClick();
            ShadowActivity.IntentForResult camera = cameraIntent(activity);
            // The app passes its own file URI as EXTRA_OUTPUT, and the picture is read from that
            // path.
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                // Writes a 40x30 JPEG into that file, as a camera would, before the result is
                // delivered.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // An empty result intent is enough, because the picture is read from the output file
            // and not from the result data.
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
            // Three adapter items means the new photo has joined the two served ones.
            waitUntil(() -> grid.getAdapter().getCount() == 3);
            // The upload comes first, as a multipart body with a photo field.
            assertEquals("upload/photo_booth", calls.get(2).path());
            assertTrue(calls.get(2).body().contains("name=\"photo\""));
            // The gallery post comes second and names the upload by upload_id 5000, the same id
            // the share address below ends with. A total of four calls means no other writes
            // happened.
            assertEquals("photo_booth/27", calls.get(3).path());
            assertTrue(calls.get(3).body().contains("\"upload_id\":5000"));
            assertEquals(4, calls.size());

            // Share it from the dialog.
            waitUntil(() -> texts().contains(activity.getString(R.string.photo_booth_share_dialog_photo_succesfully_uploaded)));
            near(text(activity.getString(R.string.photo_booth_share_dialog_photo_succesfully_uploaded)), R.id.share_button).performClick();
            shared = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
            // This share points at the uploads/ path of the new upload, not at an images/booth
            // file.
            assertEquals("#oss2030 " + server.url() + "uploads/5000", shared.getStringExtra(Intent.EXTRA_TEXT));

            // The tutorial shows only once.
            AppTestSupport.openMenuRow(activity, "Speakers", SpeakersListFragment.class);
            // Leaving and returning creates a new PhotoBoothGridFragment, so its child fragments
            // are checked from scratch.
            PhotoBoothGridFragment again = AppTestSupport.openMenuRow(activity, "Photo booth", PhotoBoothGridFragment.class);
            waitUntil(() -> again.getView() != null);
            // No tutorial dialog on the second visit, because the first dismissal is remembered.
            assertNull(again.getChildFragmentManager().findFragmentByTag(TutorialDialog.TAG));
        }
    }

    /**
     * Looks up a photo by numeric id in the server's photo_booth/27 list, and fails instead of
     * returning null.
     */
    private static JsonObject photo(ConferenceServer server, int id) {
        for (com.google.gson.JsonElement photo : server.content().list("photo_booth/27")) {
            if (photo.getAsJsonObject().get("id").getAsInt() == id) {
                return photo.getAsJsonObject();
            }
        }
        throw new AssertionError("no photo " + id);
    }

    private static ShadowActivity.IntentForResult cameraIntent(Activity activity) {
        // A one-element array lets the lambda store the matched intent, since a captured local
        // variable must be effectively final.
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        // Each poll removes one started-for-result intent. Any whose action is not image capture
        // is dropped, and polling goes on.
        waitUntil(() -> (camera[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction()));
        return camera[0];
    }
}
