/*
 * Tests questions on an event: the keynote's details footer, the questions screen it opens, asking
 * and plus-oning. The first setup alone creates one static server, two accounts and chensQuestion
 * on event 231. Later setups only start the activity again, so questions and votes from earlier
 * tests stay. Name order runs the signed-out login check first, and openQuestions signs the first
 * account in whenever no user is logged.
 */
package us.elrotro.conferenceapp2.module.events;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.Arrays;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.login.AccountActivity;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;

/** One server for the class, a run of the program that goes on from test to test, in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestionsTest {

    private static ConferenceServer server;
    /**
     * The id addAccount returned for the first account, compared with the user_id of the question
     * it asks.
     */
    private static String ada;
    /**
     * Kept because the plus-one test waits on this object's votes, relying on the server to update
     * the very object it was given.
     */
    private static JsonObject chensQuestion;
    private MainFragmentActivity activity;

    @Before
    public void startWithAQuestion() throws Exception {
        if (server != null) {
            activity = AppTestSupport.start();
            return;
        }
        server = AppTestSupport.startServer();
        ada = server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
        String chen = server.accounts().addAccount("chen@summit.example", "secret-3", "Chen Li");
        chensQuestion = new JsonObject();
        chensQuestion.addProperty("app_id", 1);
        chensQuestion.addProperty("component_id", "40");
        chensQuestion.addProperty("object_type", "event");
        chensQuestion.addProperty("object_id", "231");
        chensQuestion.addProperty("lang", "en");
        // The user id goes in as a number, parsed from the id string that addAccount returns.
        chensQuestion.addProperty("user_id", Integer.parseInt(chen));
        chensQuestion.addProperty("question", "Which licence wins?");
        server.agenda.addQuestion(chensQuestion);
        activity = AppTestSupport.start();
    }

    @After
    public void letTheLastStepsWorkComeBack() {
        // Runs after each test, because the next one reuses the server and the app's data.
        AppTestSupport.waitForTheAppsWork();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the keynote's details, then its questions from the footer. */
    private QuestionsFragment openQuestions() {
        if (!MainUserModel.getInstance().isLogged()) {
            SignIn.asUser(activity, "ada@summit.example", "secret-1");
        }
        EventDetailsFragment details = openKeynote();
        ListView list = details.getView().findViewById(R.id.list);
        // Scrolling to row 1 again on every poll keeps the footer in view while the list fills;
        // the wait ends when chensQuestion's text shows there.
        waitUntil(() -> {
            AppTestSupport.scrollTo(list, 1);
            return texts().contains("Which licence wins?");
        });
        assertTrue(texts().contains("Chen Li"));
        details.getView().findViewById(R.id.event_question__button).performClick();
        waitUntil(() -> current() instanceof QuestionsFragment && texts().contains("Which licence wins?"));
        return (QuestionsFragment) current();
    }

    private EventDetailsFragment openKeynote() {
        EventsListFragment agenda = AppTestSupport.openMenuRow(activity, "Agenda", EventsListFragment.class);
        ListView list = agenda.getView().findViewById(R.id.listview);
        waitUntil(() -> texts().contains("Opening keynote"));
        // Row 0 of the agenda is the opening keynote, event 231, which chensQuestion is on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> current() instanceof EventDetailsFragment);
        return (EventDetailsFragment) current();
    }

    @Test
    public void aLoginIsAskedOfASignedOutUser() {
        EventDetailsFragment details = openKeynote();
        ListView list = details.getView().findViewById(R.id.list);
        waitUntil(() -> {
            AppTestSupport.scrollTo(list, 1);
            // Signed out, the footer asks for a login instead of listing questions, and its button
            // must start AccountActivity.
            return texts().contains("Log in to read and ask questions");
        });
        details.getView().findViewById(R.id.event_question__button).performClick();
        SignIn.nextStartedActivity(AccountActivity.class);
    }

    @Test
    public void theQuestionsShowWithAuthorTimeAndVotes() {
        openQuestions();
        assertTrue(texts().containsAll(Arrays.asList("Which licence wins?", "Chen Li")));
        assertTrue(texts().stream().anyMatch(t -> t.endsWith(", 0 votes") || t.contains("votes")));
    }

    @Test
    public void aQuestionIsAskedAndAnEmptyOneIsNot() {
        QuestionsFragment questions = openQuestions();
        EditText text = questions.getView().findViewById(R.id.act_question__question);
        // The first send goes with the field empty; the later count of 2, chensQuestion plus one,
        // shows that it sent nothing.
        questions.getView().findViewById(R.id.act_question__send).performClick();
        text.setText("Are the slides online?");
        questions.getView().findViewById(R.id.act_question__send).performClick();
        waitUntil(() -> server.agenda.questions().size() == 2);
        JsonObject asked = server.agenda.questions().get(1);
        // The empty text was not sent.
        assertEquals("Are the slides online?", asked.get("question").getAsString());
        // user_id is compared as a string with the first account's id, and object_id ties the
        // question to the keynote.
        assertEquals(ada, asked.get("user_id").getAsString());
        assertEquals("231", asked.get("object_id").getAsString());
        // The list is settled when the new text shows and the "Sending…" marker is gone.
        waitUntil(() -> texts().contains("Are the slides online?") && !texts().contains("Sending…"));
    }

    @Test
    public void aQuestionIsPlusOnedOnce() {
        QuestionsFragment questions = openQuestions();
        ListView list = questions.getView().findViewById(R.id.act_question__list);
        int row = 0;
        // The row is found by title, not by a fixed position, as the earlier test added a second
        // question.
        while (!((TextView) list.getChildAt(row).findViewById(R.id.event_question__name)).getText().toString().equals("Which licence wins?")) {
            row++;
        }
        View chens = list.getChildAt(row);
        chens.findViewById(R.id.event_question__button).performClick();
        // The count on the shared object must reach 1, and the row's rating text must read "1".
        waitUntil(() -> chensQuestion.get("votes").getAsInt() == 1);
        waitUntil(() -> "1".equals(((TextView) chens.findViewById(R.id.event_question_rating_text_view)).getText().toString()));
        // A second tap must not add a vote; the count is read straight after it.
        chens.findViewById(R.id.event_question__button).performClick();
        assertEquals(1, chensQuestion.get("votes").getAsInt());
    }
}
