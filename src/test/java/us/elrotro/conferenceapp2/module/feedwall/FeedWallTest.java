/*
 * Robolectric tests of the feed wall module against a test conference server, with the method
 * names' letter prefixes fixing their order, since later tests rely on earlier ones: the post made
 * in the e test is zoomed in f and counted in g. Once for the class, two accounts are created, the
 * second signs in over HTTP and posts 25 threads, and post 24 gets four comments. Before each test
 * the first account starts the app signed in and opens the "Feed wall" menu row. After each one,
 * the server answers again, the app's work finishes, and the activity is destroyed.
 */
package us.elrotro.conferenceapp2.module.feedwall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.Taps;
import us.elrotro.conferenceapp2.module.feedwall.newPost.NewPostFragment;
import us.elrotro.conferenceapp2.module.feedwall.specificPost.SpecificPostFragment;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.Taps.tap;
import static us.elrotro.conferenceapp2.Taps.waitForScreen;
import static us.elrotro.conferenceapp2.module.Screens.back;
import static us.elrotro.conferenceapp2.module.Screens.near;

/** One user's run of the program, its jobs in the methods' name order (the app's data outlives each start). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedWallTest {

    /**
     * Static fields outlast the per-test instances: the server, the signed-in account's id used in
     * the like checks, and the second account's token used again in the g test.
     */
    private static ConferenceServer server;
    private static String adaId;
    private static String chensToken;
    /**
     * The controller drives the activity's lifecycle in leave.
     */
    private ActivityController<MainFragmentActivity> program;
    private MainFragmentActivity activity;
    private FeedWallFragment wall;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // addAccount returns the new account's id.
        adaId = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        server.accounts().addAccount("chen@summit.example", "secret-2", "Chen Li");
        server.accounts().setProfile("chen@summit.example", "organization", "Tracing Co");
        // Another attendee has posted 25 times: three pages of the wall.
        HttpURLConnection login = post("auth/login", "{\"email\":\"chen@summit.example\",\"password\":\"secret-2\"}", null);
        // The token is read from the "token" field of the login response's JSON.
        String token = JsonParser.parseString(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("token").getAsString();
        chensToken = token;
        for (int i = 1; i <= 25; i++) {
            // Each thread goes to wall 1701 and must be answered with 201.
            assertEquals(201, post("threads", "{\"feedwall_id\":1701,\"content\":\"Post " + i + "\"}", token).getResponseCode());
        }
        // Post 24 has four comments, more than the three that show before "load more".
        int post24 = server.feedWall().threads().get(23).get("id").getAsInt();
        for (int i = 1; i <= 4; i++) {
            assertEquals(201, post("threads/" + post24 + "/comments", "{\"content\":\"Comment " + i + "\"}", token).getResponseCode());
        }
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void openTheModuleSignedIn() {
        // Each test starts the app afresh, already signed in.
        program = SignIn.startSignedIn("ada@summit.example", "secret-1");
        activity = program.get();
        wall = AppTestSupport.openMenuRow(activity, "Feed wall", FeedWallFragment.class);
    }

    /** The user leaves the program, which ends its screens. */
    @After
    public void leave() {
        // Turns answering back on in case a test stopped it and then failed.
        server.setAnswering(true);
        AppTestSupport.waitForTheAppsWork();
        // The whole lifecycle is run down, so each fragment's onDestroy runs before the next
        // start.
        program.pause().stop().destroy();
    }

    @Test
    public void aThePostsShowPageByPageWithTheirAuthors() {
        waitUntil(() -> texts().contains("Post 25") && texts().contains("Chen Li"));
        RecyclerView posts = wall.getView().findViewById(R.id.wall_recycler_view);
        // At least ten items means the first page has loaded.
        waitUntil(() -> posts.getAdapter().getItemCount() >= 10);
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        // Scrolling past the last item asks for the next page.
        posts.scrollBy(0, 10);

        waitUntil(() -> {
            // Scrolls to the end again on each check, since each page adds items, until the oldest
            // post shows.
            posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
            return texts().contains("Post 1");
        });
    }

    @Test
    public void bAPostIsLikedAndUnliked() {
        RecyclerView posts = wall.getView().findViewById(R.id.wall_recycler_view);
        waitUntil(() -> texts().contains("Post 25"));
        int post25 = server.feedWall().threads().get(24).get("id").getAsInt();
        // Row 0 is the newest post, 25; its like label starts at zero.
        tap(posts.getChildAt(0), activity.getString(R.string.like_it) + " (0)");

        // The label changes to the user's own like, with a count of one.
        waitUntil(() -> texts().contains(activity.getString(R.string.your_like) + " (1)"));
        assertTrue(server.feedWall().likes(post25).contains(adaId));
        tap(posts.getChildAt(0), activity.getString(R.string.your_like) + " (1)");
        // Unliking returns the row to the plain label with zero.
        waitUntil(() -> Taps.withText(posts.getChildAt(0), activity.getString(R.string.like_it) + " (0)") != null);
        assertTrue(server.feedWall().likes(post25).isEmpty());
    }

    @Test
    public void cAPostsCommentsShowAndANewOneIsAdded() {
        tap(wall.getView(), "Post 25");
        // Tapping a post opens its own screen, where a comment is written.
        SpecificPostFragment post = waitForScreen(activity, SpecificPostFragment.class);
        ((EditText) post.getView().findViewById(R.id.specific_post_edit_text)).setText("Nice one");
        post.getView().findViewById(R.id.specific_post_send).performClick();

        waitUntil(() -> texts().contains("Nice one"));
        // The comment is the first one stored for post 25.
        assertEquals("Nice one", server.feedWall().comments(server.feedWall().threads().get(24).get("id").getAsInt()).get(0).get("content").getAsString());
    }

    @Test
    public void cBAPostWithMoreThanThreeCommentsKeepsTheirOrderAfterACommentersProfileAndTakesANewOne() {
        tap(wall.getView(), "Post 24");
        waitUntil(() -> texts().contains("Comment 4"));
        // The logo next to "Comment 4" opens the commenter's profile, which shows the organization
        // set in the setup.
        near(AppTestSupport.find("Comment 4"), R.id.comment_logo).performClick();
        waitForScreen(activity, UserProfileFragment.class);
        waitUntil(() -> texts().contains("Tracing Co"));
        back(activity);
        SpecificPostFragment post = waitForScreen(activity, SpecificPostFragment.class);
        RecyclerView comments = post.getView().findViewById(R.id.specific_post_recycler);
        // After going back, the first comment row is still "Comment 4", so the order is kept.
        waitUntil(() -> comments.getChildCount() > 0 && Taps.withText(comments.getChildAt(0), "Comment 4") != null);

        ((EditText) post.getView().findViewById(R.id.specific_post_edit_text)).setText("Count me in");
        post.getView().findViewById(R.id.specific_post_send).performClick();
        // The comment count rises from 4 to 5.
        waitUntil(() -> texts().contains(activity.getString(R.string.comments) + " (5)"));
        waitUntil(() -> {
            // Scrolls 20 px on each check until the new comment is laid out.
            comments.scrollBy(0, 20);
            return texts().contains("Count me in");
        });
        // Stored as the fifth comment of post 24.
        assertEquals("Count me in", server.feedWall().comments(server.feedWall().threads().get(23).get("id").getAsInt()).get(4).get("content").getAsString());
    }

    @Test
    public void dAnAuthorsPhotoOpensTheProfile() {
        RecyclerView posts = wall.getView().findViewById(R.id.wall_recycler_view);
        waitUntil(() -> texts().contains("Post 25") && texts().contains("Chen Li"));
        // The author's logo in row 0 opens the profile.
        posts.getChildAt(0).findViewById(R.id.post_logo).performClick();

        waitForScreen(activity, UserProfileFragment.class);
        waitUntil(() -> texts().contains("Tracing Co"));
    }

    @Test
    public void eANewPostWithAPhotoUploadsItThenPostsTheThread() throws Exception {
        waitUntil(() -> texts().contains("Post 25"));
        wall.getView().findViewById(R.id.wall_add_post_fab).performClick();
        NewPostFragment newPost = waitForScreen(activity, NewPostFragment.class);
        ((EditText) newPost.getView().findViewById(R.id.new_post_text)).setText("Our stand");
        newPost.getView().findViewById(R.id.new_post_camera).performClick();
        // Runs the main looper's pending work, so the gallery request is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8 by 8 JPEG is the picked photo; registered at a content URI, the resolver returns
        // its bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo.toByteArray()));
        // The result goes to the activity, which relays it to the fragment.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> newPost.getView().findViewById(R.id.new_post_thumbnail_layout).isShown());
        // Out of the server's reach, the upload fails and says so, and the post can be sent again.
        server.setAnswering(false);
        newPost.getView().findViewById(R.id.new_post_send).performClick();
        // The failed upload shows the common error toast.
        waitUntil(() -> activity.getString(R.string.common_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        server.setAnswering(true);
        // The second send, with the server answering, succeeds.
        newPost.getView().findViewById(R.id.new_post_send).performClick();

        waitForScreen(activity, FeedWallFragment.class);
        waitUntil(() -> texts().contains("Our stand"));
        // Index 25 is the 26th thread, the new one.
        JsonObject thread = server.feedWall().threads().get(25);
        assertEquals("Our stand", thread.get("content").getAsString());
        int attachment = thread.getAsJsonArray("attachments").get(0).getAsJsonObject().get("id").getAsInt();
        // The server holds the photo's exact bytes, so the copy into the cache and the upload keep
        // them unchanged.
        assertArrayEquals(photo.toByteArray(), server.feedWall().file(attachment));
    }

    @Test
    public void fAPostsPhotoZooms() {
        RecyclerView posts = wall.getView().findViewById(R.id.wall_recycler_view);
        waitUntil(() -> texts().contains("Our stand"));
        // The zoom dialog adds one window to those counted before the tap.
        int windows = AppTestSupport.windows().size();
        posts.getChildAt(0).findViewById(R.id.post_image).performClick();

        waitUntil(() -> AppTestSupport.windows().size() == windows + 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZoomableImageViewDialog);
    }

    @Test
    public void gAWallOfWholePagesShowsItsLastPostWithNoLoaderLeft() throws Exception {
        // The current run ends first, so that the new posts are fetched by a fresh start.
        leave();
        // With "Our stand", 30 posts: three whole pages, and an empty fourth.
        for (int i = 1; i <= 4; i++) {
            assertEquals(201, post("threads", "{\"feedwall_id\":1701,\"content\":\"Late post " + i + "\"}", chensToken).getResponseCode());
        }
        openTheModuleSignedIn();
        RecyclerView posts = wall.getView().findViewById(R.id.wall_recycler_view);
        waitUntil(() -> texts().contains("Late post 4"));
        // While more pages are expected, the tenth post shows above the loader.
        assertEquals(11, posts.getAdapter().getItemCount());
        // At the end, the last post shows and the loader goes.
        waitUntil(() -> {
            posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
            posts.scrollBy(0, 10);
            // 30 items means all posts and no loader row.
            return texts().contains("Post 1") && posts.getAdapter().getItemCount() == 30;
        });
    }

    /**
     * Sends a JSON POST to a path on the test server, with the AccessToken header only when a
     * token is given; the request completes when the caller reads its response code or stream.
     */
    private static HttpURLConnection post(String path, String body, String token) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(server.url() + path).openConnection();
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            call.setRequestProperty("AccessToken", token);
        }
        // The body is sent as UTF-8.
        call.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return call;
    }
}
