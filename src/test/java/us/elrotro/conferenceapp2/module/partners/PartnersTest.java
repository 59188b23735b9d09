/*
 * Exercises the Partners and Exhibitors screens, both shown by PartnersListFragment, against a
 * ConferenceServer. Sponsors are grouped under level headers, and tapping a logo opens a partner's
 * details. There the phone, e-mail, web and Twitter views must each start an intent carrying the
 * matching data. Exhibitors are then filtered through a check box in the end-side drawer. An
 * exhibitor that stays visible must open details showing its YouTube link. The Screens helpers
 * find views by text, id or predicate and return the intent the activity started.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.Intent;
import android.view.Gravity;
import android.widget.CheckBox;

import com.meetingapplication.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.module.Screens.find;
import static us.elrotro.conferenceapp2.module.Screens.near;
import static us.elrotro.conferenceapp2.module.Screens.openDrawer;
import static us.elrotro.conferenceapp2.module.Screens.started;
import static us.elrotro.conferenceapp2.module.Screens.text;

@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    @Test
    public void categoriesTheirFilterAndAPartnersDetails() throws Exception {
        try (ConferenceServer server = AppTestSupport.startServer()) {
            MainFragmentActivity activity = AppTestSupport.start();

            // Sponsors: the categories by level, each partner's logo opening its details.
            AppTestSupport.openMenuRow(activity, "Partners", PartnersListFragment.class);
            // Category headers are shown in upper case, as the level names appear on screen.
            assertTrue(texts().containsAll(List.of("GOLD PARTNERS", "COMMUNITY PARTNERS")));
            // near finds the first_level_image next to the GOLD PARTNERS header, and tapping it
            // opens that partner's details.
            near(text("GOLD PARTNERS"), R.id.first_level_image).performClick();
            // "Systems software" appears only on the details page, so waiting for it shows the
            // details have loaded.
            waitUntil(() -> texts().contains("Systems software"));
            assertTrue(texts().containsAll(List.of("Kernel Labs", "+48 12 000 00 01", "hello@kernel-labs.example")));

            // Call, e-mail, web and socials.
            text("+48 12 000 00 01").performClick();
            // The phone number goes into a tel: URI exactly as displayed, spaces included.
            assertEquals("tel:+48 12 000 00 01", started(activity).getDataString());
            text("hello@kernel-labs.example").performClick();
            // E-mail is sent as ACTION_SEND with the address in the EXTRA_EMAIL array, not as a
            // mailto: data URI.
            Intent mail = started(activity);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"hello@kernel-labs.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            text(server.url() + "pages/kernel-labs").performClick();
            assertEquals(server.url() + "pages/kernel-labs", started(activity).getDataString());
            // The Twitter icon has no text, so it is found by its id.
            activity.findViewById(R.id.tw_social).performClick();
            assertEquals(server.url() + "pages/kernel-labs-twitter", started(activity).getDataString());

            // Exhibitors: names in a grid, filtered by category from the drawer.
            AppTestSupport.openMenuRow(activity, "Exhibitors", PartnersListFragment.class);
            waitUntil(() -> texts().contains("Byte Forge"));
            assertTrue(texts().containsAll(List.of("Tiny Kernel", "Booth B2")));
            // The category filter lives in the drawer on the END side, which must be open before
            // its check box can be found.
            openDrawer(Gravity.END);
            ((CheckBox) find(view -> view instanceof CheckBox && ((CheckBox) view).getText().toString().equals("Startups"))).performClick();
            // Ticking Startups hides Byte Forge but keeps Tiny Kernel, so only that category's
            // exhibitors remain.
            waitUntil(() -> !texts().contains("Byte Forge"));
            assertTrue(texts().contains("Tiny Kernel"));
            near(text("Tiny Kernel"), R.id.first_level_image).performClick();
            // Tiny Kernel's details show its web address under the server's pages/ path.
            waitUntil(() -> texts().contains(server.url() + "pages/tiny-kernel"));
            // The excluded exhibitor does not come back while the details page is open.
            assertFalse(texts().contains("Byte Forge"));
            // A partner whose only social link is YouTube shows it.
            find(view -> view.getId() == R.id.yt_social).performClick();
            // yt_social opens the partner's YouTube page address under the server's pages/ path.
            assertEquals(server.url() + "pages/tiny-kernel-youtube", started(activity).getDataString());
        }
    }
}
