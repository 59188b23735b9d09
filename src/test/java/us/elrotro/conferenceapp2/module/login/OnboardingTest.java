/*
 * Follows an open conference from its first start. The skippable onboarding pages show, then skip
 * leads to the login page, where "not now" is chosen. A second start goes straight to the agenda.
 * The login offered by the menu header can be left with back, and a later sign-in leads to the
 * profile. The "not now" choice is kept in SharedPrefManager, and that is what changes the second
 * start. Native graphics make the page pictures real bitmaps, so pixel values can be compared.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest {

    @Test
    public void anOpenConferenceOffersTheOnboardingOnceThenTheMenusHeaderOffersTheLogin() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            AppTestSupport.start();
            Intent onboarding = SignIn.nextStartedActivity(AccountActivity.class);
            // The default is false, so the extra must be present and true.
            assertTrue(onboarding.getBooleanExtra(AccountActivity.EXTRA_IS_SKIPPABLE, false));
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class, onboarding).setup().get();
            ViewPager pager = account.findViewById(R.id.pager);
            int background = account.getResources().getColor(R.color.main_app_color);

            // Each page's picture, title and subtitle show; the picture stands out from the page.
            int[] titles = {R.string.account_title_1, R.string.account_title_2, R.string.account_title_3};
            // For each of the three pages, the test waits for its title to show, then samples the
            // centre pixel of that page's picture.
            for (int page = 0; page < titles.length; page++) {
                pager.setCurrentItem(page);
                String title = account.getString(titles[page]);
                waitUntil(() -> texts().contains(title));
                ImageView image = pageImage(pager, title);
                Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // OR-ing both colours with 0xFF000000 sets full alpha, so only red, green and blue
                // are compared; the centre pixel must differ from main_app_color.
                assertNotEquals(background | 0xFF000000, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) | 0xFF000000);
            }
            assertEquals(View.VISIBLE, account.findViewById(R.id.skip_button).getVisibility());

            // Skip goes to the login page, where "not now" is offered.
            pager.setCurrentItem(0);
            // Skip is pressed from the first page, and on the login page it hides itself while
            // "not now" shows.
            account.findViewById(R.id.skip_button).performClick();
            waitUntil(() -> SignIn.loginScreen(account) != null);
            assertEquals(View.GONE, account.findViewById(R.id.skip_button).getVisibility());
            assertEquals(View.VISIBLE, account.findViewById(R.id.not_now).getVisibility());
            account.findViewById(R.id.not_now).performClick();
            // "Not now" finishes AccountActivity and stores the skip flag that the next start
            // reads.
            assertTrue(account.isFinishing());
            assertTrue(SharedPrefManager.getInstance().getBoolean("PREF_IS_REGISTRAION_SKIPPED", false));

            // The next start goes straight to the conference.
            ActivityController<MainFragmentActivity> next = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            // The server has answered two configuration requests, one per start, so the second
            // start has done its check before the assertions run.
            waitUntil(() -> server.configurationAnswers().size() == 2);
            assertTrue(texts().contains("Opening keynote"));
            // Drains every activity started so far; none may be AccountActivity, so the second
            // start must not offer the login.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNotEquals(AccountActivity.class.getName(), started.getComponent().getClassName());
            }

            // The login that the menu's header offers, left with back, returns to the conference.
            next.get().findViewById(R.id.user_profile).performClick();
            // Tapping the header while signed out starts AccountActivity, which is built from that
            // intent.
            ActivityController<AccountActivity> header = Robolectric.buildActivity(AccountActivity.class,
                    SignIn.nextStartedActivity(AccountActivity.class)).setup();
            header.get().onBackPressed();
            assertTrue(header.get().isFinishing());
            // Tearing the login activity down brings back the main activity, which must still show
            // the events list and stay open.
            header.pause().stop().destroy();
            waitUntil(() -> next.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventsListFragment);
            assertFalse(next.get().isFinishing());

            // Later, the menu's header offers the login; once signed in, it opens my profile.
            server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
            // asUser returns the intent of the profile editor started after the sign-in.
            Intent editor = SignIn.asUser(next.get(), "ada@summit.example", "secret-1");
            MainUserEditProfileActivity edit = Robolectric.buildActivity(MainUserEditProfileActivity.class, editor).setup().get();
            shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.scroll_view)); // as the screen asks on a device
            edit.onBackPressed();
            // Pausing and resuming the main activity, with no header tap, is what must bring up
            // MainUserProfileFragment once the user is signed in.
            next.pause().resume();
            waitUntil(() -> next.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainUserProfileFragment);
        }
    }

    /**
     * Scans the pager's attached children for one whose account_title text equals the title;
     * contentEquals compares the String with the CharSequence from getText. A child's index need
     * not match its page number, hence the search by title, and only attached pages can be found.
     * Throws AssertionError instead of returning null so that a missing page fails with its title.
     */
    private static ImageView pageImage(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.account_title) != null
                    && title.contentEquals(((android.widget.TextView) page.findViewById(R.id.account_title)).getText())) {
                return page.findViewById(R.id.account_image);
            }
        }
        throw new AssertionError("no page titled " + title);
    }
}
