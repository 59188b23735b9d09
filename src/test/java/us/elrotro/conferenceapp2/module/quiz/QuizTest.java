/*
 * Runs one signed-in user through the Quiz module. A single ConferenceServer is opened once for
 * the whole class, so the responses it records carry from one method to the next. Before each
 * method the app starts signed in and opens the Quiz list. After each method the test waits for
 * the app's outstanding work. In order, the methods check the list, answer and send a two-page
 * quiz, then check that the finished quiz reopens on its summary.
 */
package us.elrotro.conferenceapp2.module.quiz;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import standin.ConferenceServer;
import us.elrotro.conferenceapp2.AppTestSupport;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.Screens;
import us.elrotro.conferenceapp2.module.login.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.elrotro.conferenceapp2.AppTestSupport.texts;
import static us.elrotro.conferenceapp2.AppTestSupport.waitUntil;
import static us.elrotro.conferenceapp2.Taps.tap;
import static us.elrotro.conferenceapp2.Taps.waitForScreen;

/** One user's run of the program, its jobs in the methods' name order (the app's data outlives each start). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuizTest {

    /**
     * Static so that the server and its recorded responses live across all methods. It is opened
     * in startServer and closed in stopServer.
     */
    private static ConferenceServer server;
    private MainFragmentActivity activity;
    private QuizSelectFragment quizzes;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // The account is added once, and every method signs in with it again.
        server.accounts().addAccount("ada@summit.example", "secret-1", "Ada Nowak");
    }

    @After
    public void letTheLastStepsWorkComeBack() {
        // Lets work started in one method finish, so its writes have reached the server before the
        // next method runs.
        AppTestSupport.waitForTheAppsWork();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void openTheModuleSignedIn() {
        activity = SignIn.startSignedIn("ada@summit.example", "secret-1").get();
        quizzes = AppTestSupport.openMenuRow(activity, "Quiz", QuizSelectFragment.class);
    }

    @Test
    public void aTheQuizzesShow() {
        waitUntil(() -> texts().contains("Open source trivia"));
    }

    @Test
    public void bQuestionsAreAnsweredPageByPageAndTheSummaryIsSent() {
        tap(quizzes.getView(), "Open source trivia");
        QuizFragment quiz = waitForScreen(activity, QuizFragment.class);
        ViewPager pages = quiz.getView().findViewById(R.id.view_pager);
        tap(quiz.getView(), "Next");
        waitUntil(() -> pages.getCurrentItem() == 1);
        // 1999 answers page 1, and the summary later shows 1991 as the correct answer, so this
        // answer counts as missed.
        tap(quiz.getView(), "1999");
        tap(quiz.getView(), "Send");
        // Sending while page 0 is still unanswered is refused with a toast asking for the missing
        // answers.
        assertEquals(activity.getString(R.string.quiz_fill_in_answers_msg), ShadowToast.getTextOfLatestToast());
        // The pages are switched directly, not with Next, to go back and answer the skipped first
        // question.
        pages.setCurrentItem(0);
        tap(quiz.getView(), "GPL");
        pages.setCurrentItem(1);
        tap(quiz.getView(), "Send");

        waitForScreen(activity, QuizSummaryFragment.class);
        waitUntil(() -> texts().contains(activity.getString(R.string.quiz_send_score_successfull_msg)));
        // "1 of 2": GPL counts as correct and 1999 does not.
        assertTrue(texts().contains("1 of 2"));
        // The missed question shows its correct answer.
        Screens.find(view -> view.getId() == R.id.correct_answer_text && "1991".contentEquals(((TextView) view).getText()));
        // Exactly two responses are recorded, with these answer ids in this order.
        assertEquals("[921, 924]", server.engagement().surveyResponses().stream()
                .map(answer -> answer.get("surveys_answer_id").getAsString()).toList().toString());
    }

    @Test
    public void cAFinishedQuizReopensOnItsSummary() {
        tap(quizzes.getView(), "Open source trivia");

        // Nothing is answered this time, because the quiz solved in the previous method opens
        // straight on its summary.
        waitForScreen(activity, QuizSummaryFragment.class);
        waitUntil(() -> texts().contains("1 of 2"));
        // Still two responses, so reopening sent nothing new.
        assertEquals(2, server.engagement().surveyResponses().size());
    }
}
