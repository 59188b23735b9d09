/*
 * Drives MotherActivity's options menu, and the MotherAboutActivity that it starts, under
 * Robolectric, and checks only the intents that each click asks to start. Each test starts a
 * server through AppTestSupport before it builds the activity, and closes it in the @After method,
 * which JUnit runs even when a test fails. Robolectric records started activities instead of
 * launching them, so getNextStartedActivity reads the intents in the order they were asked for.
 * For that reason openAbout builds About by hand from its recorded intent. The rating tests set
 * the star bar directly and answer the dialog that this raises, then idle the main looper so the
 * button's work runs before the intent is read.
 */
package us.elrotro.conferenceapp2.mother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.customviews.CustomStarRatingBar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mother build's menu: adding an event, and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class MotherMenuTest {

    private ConferenceServer server;
    private MotherActivity mother;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startServer();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // options menu exists before a test clicks an item.
        mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void addEventOpensItsPage() {
        // clickMenuItem hands the activity's item-selected handler a menu item with this id,
        // without drawing the menu.
        shadowOf(mother).clickMenuItem(R.id.add_event);
        // Takes the oldest recorded intent and removes it from the queue; if the click started
        // nothing this is null, and the next line throws.
        Intent page = shadowOf(mother).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(mother.getString(R.string.mother_add_event_url), page.getDataString());
    }

    @Test
    public void theAboutScreensLinksOpenTheirPagesAndItsMailTheMailApp() {
        MotherAboutActivity about = openAbout();
        // links and pages are parallel arrays: index i of one is checked against index i of the
        // other, so both must keep the same order and length.
        int[] links = {R.id.fb_social, R.id.tw_social, R.id.ln_social, R.id.gplus_social, R.id.website};
        String[] pages = {about.getString(R.string.ma_social_facebook_link), about.getString(R.string.ma_social_twitter_link),
                about.getString(R.string.ma_social_linkedin_link), about.getString(R.string.ma_social_gplus_link),
                "http://conference.example"};
        // Each pass takes exactly one intent from the queue, so a link that started two intents
        // would leave one behind for the next link's check.
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        about.findViewById(R.id.mail).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@conference.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void aRatingOfFourOrFiveOpensTheStorePage() {
        MotherAboutActivity about = openAbout();
        ((CustomStarRatingBar) about.findViewById(R.id.ratingstars)).setRating(4);
        // Four stars must pick the dialog with the rating message; the lower-rating test uses
        // three, one below this boundary, and gets the other message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.aboutus_dialog_with_rating_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button passes its listener to the main looper as a message, so idling runs
        // the listener before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is built from the package name, so this check follows whatever
        // application id the build uses.
        assertEquals("market://details?id=" + about.getPackageName(), store.getDataString());
    }

    @Test
    public void aLowerRatingOpensTheSuggestionMail() {
        MotherAboutActivity about = openAbout();
        ((CustomStarRatingBar) about.findViewById(R.id.ratingstars)).setRating(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.aboutus_dialog_without_rating_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT rather
        // than from the started intent itself.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@conference.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Opens About from the mother's menu. */
    private MotherAboutActivity openAbout() {
        shadowOf(mother).clickMenuItem(R.id.about);
        Intent about = shadowOf(mother).getNextStartedActivity();
        // Only the class is checked here; the whole intent is then passed to buildActivity, so
        // About gets the same extras that the menu gave it.
        assertEquals(MotherAboutActivity.class.getName(), about.getComponent().getClassName());
        return Robolectric.buildActivity(MotherAboutActivity.class, about).setup().get();
    }
}
