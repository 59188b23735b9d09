/*
 * Drives the Surveys module through four methods run in name order. Each method has its own
 * ConferenceServer, started before it and closed after it, while the app's stored data carries
 * over between methods. The list must show both configured surveys, and with one survey removed
 * from the configuration the module opens that survey directly. Answering and sending a survey
 * must post five responses and show scores that include another attendee's earlier answer. A
 * survey with hidden results ends on the empty screen, also when reopened. pager and page reach
 * the survey's ViewPager and the question page it shows.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.meetingapplication.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.Taps.screen;
import static us.elrotro.conferenceapp2.Taps.tap;
import static us.elrotro.conferenceapp2.Taps.waitForScreen;

/** One user's run of the program, its jobs in the methods' name order (the app's data outlives each start). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SurveysTest {

    /**
     * Per method rather than static, so surveyResponses only holds the responses sent in the
     * current method.
     */
    private ConferenceServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void aListShowsTheModulesSurveys() {
        AppTestSupport.openMenuRow(AppTestSupport.start(), "Surveys", SurveyListFragment.class);

        waitUntil(() -> texts().contains("Session feedback"));
        assertTrue(texts().contains("Venue and catering"));
    }

    @Test
    public void bModuleWithOneSurveyOpensIt() throws Exception {
        JsonObject configuration = ConferenceServer.read("configuration.json");
        // Removes the second survey of the first surveys component, leaving one, so the menu row
        // opens SurveyFragment instead of the list.
        configuration.getAsJsonArray("components_surveys").get(0).getAsJsonObject().getAsJsonArray("surveys").remove(1);
        // Set before start so the app reads the trimmed configuration when it launches.
        server.setConfiguration(configuration);
        MainFragmentActivity activity = AppTestSupport.start();

        AppTestSupport.openMenuRow(activity, "Surveys", SurveyFragment.class);
        waitUntil(() -> texts().contains("How were the talks?"));
    }

    @Test
    public void cSurveyIsAnsweredPageByPageSentAndItsScoresShow() throws Exception {
        // Another attendee has answered "Fine" already.
        HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "surveys/17/responses/801").openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the body written next.
        other.setDoOutput(true);
        other.getOutputStream().write("{\"data\":[{\"surveys_question_id\":811,\"survey_id\":801,\"surveys_answer_id\":822}]}".getBytes(StandardCharsets.UTF_8));
        // The 201 confirms the server stored the other attendee's response before the app starts.
        assertEquals(201, other.getResponseCode());
        MainFragmentActivity activity = AppTestSupport.start();
        AppTestSupport.openMenuRow(activity, "Surveys", SurveyListFragment.class);
        tap(screen(activity).getView(), "Session feedback");
        SurveyFragment survey = waitForScreen(activity, SurveyFragment.class);

        // Each tap goes to the page fragment the pager is showing, found again through page after
        // every page change.
        tap(page(survey), "Fine");
        tap(page(survey), "Next");
        waitUntil(() -> pager(survey).getCurrentItem() == 1);
        tap(page(survey), "Keynotes");
        tap(page(survey), "Cloud & systems");
        tap(page(survey), "Next");
        waitUntil(() -> pager(survey).getCurrentItem() == 2);
        // The free-text answer needs its radio choice selected before any text is typed.
        page(survey).findViewById(R.id.survey_question_edittext_radio).performClick();
        ((EditText) page(survey).findViewById(R.id.survey_question_edittext)).setText("More hallway time");
        tap(page(survey), "Send");
        // Confirms the dialog that the Send tap opened.
        tap("OK");

        waitForScreen(activity, SurveyScoresFragment.class);
        // Five responses: the other attendee's 822 first, then this user's answers in page order,
        // with two for the two-choice page and the free-text answer last.
        assertEquals("[822, 822, 824, 825, 828]", server.engagement().surveyResponses().stream()
                .map(answer -> answer.get("surveys_answer_id").getAsString()).toList().toString());
        // Index 4, the last response, carries the typed text along with its answer id.
        assertEquals("More hallway time", server.engagement().surveyResponses().get(4).get("text_response").getAsString());
        waitUntil(() -> texts().contains("2"));
        // 822 was chosen twice, once by each attendee, so its score is 2, while the unchosen 821
        // stays at 0.
        assertEquals(2, SurveyAnswerModel.get("822").getScore());
        assertEquals(0, SurveyAnswerModel.get("821").getScore());
        // The survey is marked solved in the app's own data once it is sent.
        assertTrue(SurveyModel.get("801").isSolved());
    }

    @Test
    public void dDoneSurveyWithHiddenResultsShowsTheEmptyScreen() {
        MainFragmentActivity activity = AppTestSupport.start();
        AppTestSupport.openMenuRow(activity, "Surveys", SurveyListFragment.class);
        tap(screen(activity).getView(), "Venue and catering");
        SurveyFragment survey = waitForScreen(activity, SurveyFragment.class);
        // The first Send comes before any answer, and after its dialog is confirmed the question
        // can still be answered and sent.
        tap(page(survey), "Send");
        tap("OK");
        tap(page(survey), "Yes");
        tap(page(survey), "Send");
        tap("OK");

        waitForScreen(activity, SurveyEmptyFragment.class);
        // Back from the empty screen must return to the survey list.
        activity.onBackPressed();
        waitUntil(() -> screen(activity) instanceof SurveyListFragment);
        tap(screen(activity).getView(), "Venue and catering");
        // Reopening a done survey goes straight to the empty screen, without questions.
        waitForScreen(activity, SurveyEmptyFragment.class);
        // The only recorded response on this method's server is the "Yes" answer, 826.
        assertEquals("826", server.engagement().surveyResponses().get(0).get("surveys_answer_id").getAsString());
    }

    private static ViewPager pager(SurveyFragment survey) {
        return survey.getView().findViewById(R.id.pager);
    }

    /** The question page on screen. */
    private static View page(SurveyFragment survey) {
        // Waits until the current page's fragment has a view, since it may not exist yet right
        // after a page change.
        waitUntil(() -> ((SurveyPagerAdapter) pager(survey).getAdapter()).getFragment(pager(survey).getCurrentItem()).getView() != null);
        return ((SurveyPagerAdapter) pager(survey).getAdapter()).getFragment(pager(survey).getCurrentItem()).getView();
    }
}
