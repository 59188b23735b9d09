/*
 * Robolectric tests of the event details screen, run against a test conference server: asking for
 * attachments, the shown details and link, opening the speaker and the place, sharing, rating,
 * favourites, reminders, and an agenda without component settings. The first @Before starts the
 * server, moves the workshop to the present and adds an account; later tests only start the app
 * again. Every test waits for the app's remaining work afterwards, and the server is closed once
 * at the end. The helpers open an event through its agenda's menu row, tap an options-menu item by
 * its title, and pick a row of the reminder dialog.
 */
package us.elrotro.conferenceapp2.module.events;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.SignIn;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakerFragment;
import us.elrotro.conferenceapp2.module.venues.VenuesFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/**
 * One server for the class, as the app's state goes on from test to test; the favourite comes
 * first, while the visitor's id that the app keeps in its preferences is there (Robolectric
 * empties them between test methods).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventDetailsTest {

    /** The workshop started an hour ago, so that it can be rated; the other events are to come. */
    private static final long WORKSHOP_START = System.currentTimeMillis() / 1000 - 3600;

    /**
     * Static, because JUnit creates a new test instance for each method and the server must
     * outlast them.
     */
    private static ConferenceServer server;
    /**
     * Kept so that the last test can restore the configuration it changes.
     */
    private static JsonObject configuration;
    private MainFragmentActivity activity;

    @Before
    public void startServer() throws Exception {
        // A started server means an earlier test did the setup, so only the app is started again.
        if (server != null) {
            activity = AppTestSupport.start();
            return;
        }
        server = AppTestSupport.startServer();
        configuration = ConferenceServer.read("configuration.json");
        // The third event of the first timetable is the workshop.
        JsonObject workshop = configuration.getAsJsonArray("components_timetables").get(0).getAsJsonObject()
                .getAsJsonArray("events").get(2).getAsJsonObject();
        workshop.addProperty("start", WORKSHOP_START);
        // With start = now - 3600 and end = start + 7200 = now + 3600, the workshop is running
        // when the tests run.
        workshop.addProperty("end", WORKSHOP_START + 7200);
        server.setConfiguration(configuration);
        // The account that the attachments test signs in with.
        server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        activity = AppTestSupport.start();
    }

    @After
    public void letTheLastStepsWorkComeBack() {
        // Lets the app's pending work finish, so it does not reach into the next test.
        AppTestSupport.waitForTheAppsWork();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private EventDetailsFragment open(String name) {
        // Events open from the menu row labelled "Agenda" unless another label is given.
        return open("Agenda", name);
    }

    /** Opens the agenda of this menu row and taps the event's row. */
    private EventDetailsFragment open(String label, String name) {
        EventsListFragment agenda = AppTestSupport.openMenuRow(activity, label, EventsListFragment.class);
        ListView list = agenda.getView().findViewById(R.id.listview);
        // Waits for the name to show, then scans the laid-out rows by title; the row index serves
        // as both position and id of the click.
        waitUntil(() -> texts().contains(name));
        int row = 0;
        while (!((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString().equals(name)) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, row);
        // Waits for the details screen and for the event's name on it, so the returned fragment
        // has its data.
        waitUntil(() -> current() instanceof EventDetailsFragment && texts().contains(name));
        return (EventDetailsFragment) current();
    }

    private Object current() {
        // The fragment in the content frame is the screen being shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void tapMenu(String title) {
        // The activity's options menu comes from its Robolectric shadow; an item missing under
        // that title fails the test with an AssertionError.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the row of the reminder dialog: none, 30 minutes, an hour, another time. */
    private static void choose(int row) {
        // The dialog opens asynchronously, so the test waits until it shows before tapping the
        // row.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
    }

    @Test
    public void theAttachmentsAreAskedForByASignedInUser() {
        // Signed in first, because the request carries the user's id.
        SignIn.asUser(activity, "ada@summit.example", "secret-1");
        EventDetailsFragment details = open("Opening keynote");
        details.getView().findViewById(R.id.ask_button).performClick();
        // The server records each attachment request; exactly one is expected.
        waitUntil(() -> server.agenda.attachmentRequests().size() == 1);
        JsonObject request = server.agenda.attachmentRequests().get(0);
        // 231 is the id of the opening keynote, the same id the favourite test checks.
        assertEquals("231", request.get("event_id").getAsString());
        assertEquals(MainUserModel.getInstance().getId(), request.get("user_id").getAsString());
        // The screen confirms the request with its own text.
        waitUntil(() -> texts().contains(activity.getString(R.string.events_attachments_would_be_send)));
    }

    @Test
    public void theDetailsShowPlaceDescriptionAttributesAndTheCtaLink() {
        EventDetailsFragment details = open("Opening keynote");
        assertTrue(texts().containsAll(Arrays.asList("Keynotes", "09:00 - 10:00, 12 Jun 2030 | Main Hall",
                "Why open source keeps winning, and what comes next.", "Level", "All levels")));
        details.getView().findViewById(R.id.more_cta_button).performClick();
        // The link button starts a view intent whose address is built on the test server's URL.
        Intent slides = AppTestSupport.startedActivity(Intent.ACTION_VIEW);
        assertEquals(server.url() + "pages/slides-231", slides.getDataString());
    }

    @Test
    public void theSpeakerAndThePlaceOpenTheirScreens() {
        EventDetailsFragment details = open("Opening keynote");
        ListView list = details.getView().findViewById(R.id.list);
        // Scrolled so that row 1, the speaker, is laid out before it is tapped.
        AppTestSupport.scrollTo(list, 1);
        waitUntil(() -> texts().contains("Ada Nowak"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitUntil(() -> current() instanceof SpeakerFragment);

        // Back to the details by popping the back stack.
        activity.getSupportFragmentManager().popBackStack();
        waitUntil(() -> current() instanceof EventDetailsFragment);
        TextView date = ((EventDetailsFragment) current()).getView().findViewById(R.id.info_date_and_place);
        // The date line becomes a Spanned once its clickable place link is set; the first
        // ClickableSpan opens the venues.
        waitUntil(() -> date.getText() instanceof Spanned);
        ((Spanned) date.getText()).getSpans(0, date.getText().length(), ClickableSpan.class)[0].onClick(date);
        waitUntil(() -> current() instanceof VenuesFragment);
    }

    @Test
    public void shareSendsTheNameAndHashtag() {
        open("Opening keynote");
        tapMenu("Share");
        Intent chooser = AppTestSupport.startedActivity(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins the event's name, the conference's name and its hashtag.
        assertEquals("Opening keynote at Open Source Summit 2030 #oss2030", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRateIsKeptAndItsAverageAndCountShow() throws Exception {
        EventDetailsFragment details = open("Workshop: packaging");
        waitUntil(() -> texts().contains("No votes yet. Be the first to rate!"));
        // The rate that the screen asks for on opening has come, so that it can't overwrite the vote's.
        Field rateTask = EventDetailsFragment.class.getDeclaredField("getRateTask");
        // The field is private, so reflection needs access turned on.
        rateTask.setAccessible(true);
        waitUntil(() -> {
            try {
                // The task may still be null while the screen is starting, so both null and
                // unfinished count as not ready.
                AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) rateTask.get(details);
                return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ((us.elrotro.conferenceapp2.customviews.CustomNumberRatingBar) details.getView().findViewById(R.id.rate_ratingbar)).setRating(4);
        waitUntil(() -> texts().contains("Average rating: 4.0 (1)"));
        // The server's votes for event 233, the workshop, are compared with {4, 1}, as with the
        // shown average 4.0 from one vote.
        assertArrayEquals(new int[]{4, 1}, server.agenda.votes("233"));
        // The rate is also kept locally for that event.
        assertEquals(4, (int) RatedEventModel.get("233").getRate());
    }

    @Test
    public void aFavouriteIsAddedAndRemovedWithTheStarAndTheServerKeepsIt() {
        open("Opening keynote");
        tapMenu("Add to favourites");
        // Waits for the server to hold a favourite for object 231, then takes the entry's key.
        waitUntil(() -> server.services().favourites().values().stream().anyMatch(f -> f.get("object_id").getAsString().equals("231")));
        Map.Entry<Integer, JsonObject> favourite = server.services().favourites().entrySet().stream()
                .filter(f -> f.getValue().get("object_id").getAsString().equals("231")).findFirst().get();
        // The favourite is filed under component 24.
        assertEquals("24", favourite.getValue().get("component_id").getAsString());
        // The app keeps the server's key as the favourite's request id.
        waitUntil(() -> favourite.getKey().equals(EventModel.get("231").getFavouriteRequestId()));

        // Tapping the item with the same title again removes the favourite, on the server and
        // locally.
        tapMenu("Add to favourites");
        waitUntil(() -> server.services().favourites().values().stream().noneMatch(f -> f.get("object_id").getAsString().equals("231")));
        assertTrue(!EventModel.get("231").isFavourite());
    }

    @Test
    public void aReminderIsChosenAndRemoved() {
        open("Kernels in the cloud");
        tapMenu("Add to favourites");
        // The event's start, 1907483400 seconds, in milliseconds.
        long start = 1907483400L * 1000;
        // Favouriting sets a reminder 15 minutes early: the stored value starts with start -
        // 900000 ms and then ";15;".
        assertTrue(SharedPrefManager.getInstance().getString("event_reminder_232", "").startsWith((start - 900000) + ";15;"));

        waitUntil(() -> activity.findViewById(R.id.change_button) != null);
        activity.findViewById(R.id.change_button).performClick();
        // Row 1 is 30 minutes: start - 1800000 ms, then ";30;".
        choose(1);
        assertTrue(SharedPrefManager.getInstance().getString("event_reminder_232", "").startsWith((start - 1800000) + ";30;"));

        // Another time, picked on the clock: twenty minutes before the start.
        activity.findViewById(R.id.change_button).performClick();
        // Row 3 opens a time picker; the chosen time is start - 1200000 ms, 20 minutes early.
        choose(3);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(start - 1200000);
        // Hour and minute come from a Calendar in the default time zone, the same zone the picker
        // works in.
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A time picked on the clock is stored with 0 as its minutes field.
        assertTrue(SharedPrefManager.getInstance().getString("event_reminder_232", "").startsWith((start - 1200000) + ";0;"));

        activity.findViewById(R.id.change_button).performClick();
        // Row 0, no reminder, empties the stored value.
        choose(0);
        assertEquals("", SharedPrefManager.getInstance().getString("event_reminder_232", ""));
    }

    @Test
    public void theEventsOfAnAgendaWithNoComponentSettingsOpen() {
        // A second agenda, "Side events", whose feed has no component object.
        JsonObject changed = configuration.deepCopy();
        // The new menu row is a copy of the first, with id 34, its own label and an action that
        // points to timetable 34.
        JsonObject row = changed.getAsJsonArray("components").get(0).getAsJsonObject().deepCopy();
        row.addProperty("id", 34);
        row.addProperty("label", "Side events");
        row.addProperty("action", "/timetables/34");
        changed.getAsJsonArray("components").add(row);
        JsonObject side = changed.getAsJsonArray("components_timetables").get(0).getAsJsonObject().deepCopy();
        // The copied feed loses its "component" object.
        side.remove("component");
        // Ids of days, rooms, paths and events, and the references to them, are shifted by 1000 so
        // they do not clash with the first agenda; event 231, for example, becomes 1231.
        for (String list : new String[]{"days", "rooms", "paths", "events"}) {
            for (JsonElement item : side.getAsJsonArray(list)) {
                for (String id : new String[]{"id", "day_id", "room_id", "path_id"}) {
                    if (item.getAsJsonObject().has(id)) {
                        item.getAsJsonObject().addProperty(id, item.getAsJsonObject().get(id).getAsInt() + 1000);
                    }
                }
                // Each item is tied to the new component 34.
                item.getAsJsonObject().addProperty("component_id", 34);
            }
        }
        // The first event gets its own name, so it can be found in the new agenda.
        side.getAsJsonArray("events").get(0).getAsJsonObject().addProperty("name", "Side keynote");
        changed.getAsJsonArray("components_timetables").add(side);
        server.setConfiguration(changed);
        try {
            // The app reloads the configuration, and the test waits until module 34 is in the menu
            // before starting the app again.
            MainFragmentActivity.reloadConfiguration();
            waitUntil(() -> MenuModel.getByModuleId("34") != null);
            activity = AppTestSupport.start();
            EventDetailsFragment details = open("Side events", "Side keynote");
            // An agenda without component settings hides the attachments section.
            assertEquals(View.GONE, details.getView().findViewById(R.id.attachments_layout).getVisibility());
        } finally {
            // Restored even when the test fails, so later tests see the original configuration.
            server.setConfiguration(configuration);
        }
    }
}
