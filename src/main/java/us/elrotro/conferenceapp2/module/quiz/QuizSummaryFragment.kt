/*
 * Shows the outcome of one quiz, passed in the arguments under "QUIZ", and reports the user's
 * checked answers once, when a network connection is available. onActivityCreated drives the
 * sequence. calculateScore first loads the quiz's questions and answers into the field lists,
 * which triggers sendResults, and then counts correct questions into the score texts.
 * setUpRecycler then uses the same lists to decide whether to list the answers or show a done
 * image. The questions and answers lists are the shared state that both the score and the recycler
 * read.
 */
package us.elrotro.conferenceapp2.module.quiz

import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import com.meetingapplication.play.R
import kotlinx.android.synthetic.main.fragment_quiz_summary.*
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener
import us.elrotro.conferenceapp2.managers.ActionBarHelper
import us.elrotro.conferenceapp2.module.BaseNormalFragment
import us.elrotro.conferenceapp2.module.quiz.adapters.QuizSummaryRecyclerAdapter
import us.elrotro.conferenceapp2.module.quiz.helper.QuizDataBaseHelper
import us.elrotro.conferenceapp2.module.quiz.model.AnswersItem
import us.elrotro.conferenceapp2.module.quiz.model.QuestionItem
import us.elrotro.conferenceapp2.module.quiz.model.QuizesItem
import us.elrotro.conferenceapp2.network.NetworkUtils
import us.elrotro.conferenceapp2.utils.UIUtils

class QuizSummaryFragment : BaseNormalFragment() {
    private lateinit var adapter: QuizSummaryRecyclerAdapter
    lateinit var quiz: QuizesItem
    /**
     * Incremented once per correctly answered question; starts at zero.
     */
    private var score: Int = 0
    val questions: MutableList<QuestionItem> = ArrayList()
    val answers: MutableList<AnswersItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_summary, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if arguments are missing. Must run before calculateScore and setUpRecycler, which
        // both read quiz.
        quiz = arguments!!.getParcelable("QUIZ") as QuizesItem
        calculateScore()
        setUpRecycler()
    }

    private fun calculateScore() {
        getAllQuestionsAndAnswers()
        // map is used only for its side effect: each question that passed the filter adds one to
        // score.
        questions
                .filter { it.isAnswerCorrectly }
                .map { score++ }

        // With 3 of 5 questions correct this yields "3", the quiz_of string and "5", joined by
        // single spaces.
        val correctOf = score.toString() + " " + this.context!!.getString(R.string.quiz_of) + " " + questions.size
        correct_out_of_text.text = correctOf
        score_text.text = score.toString()
    }

    private fun getAllQuestionsAndAnswers() {
        val allQuestions = QuizDataBaseHelper.getAllQuestion().asSequence()
        val allAnswers = QuizDataBaseHelper.getAllAnswer().asSequence()
        for (q in allQuestions.filter { it.quizId == quiz.id }) {
            questions.add(q)
        }
        for (a in allAnswers.filter { it.quizId == quiz.id }) {
            answers.add(a)
        }
        // Called only after both lists are filled, because the task sends the checked entries of
        // answers.
        sendResults()
    }

    // The score is sent only once, and only when the network is available
    private fun sendResults() {
        // Without a connection nothing is marked or sent, so isFinished stays false.
        if (NetworkUtils.isNetworkAvailable()) {
            if (!quiz.isFinished) {
                // Marked and saved before the task starts, so any later pass through this method
                // sees isFinished and skips sending.
                quiz.isFinished = true
                QuizDataBaseHelper.update(quiz, false)
                val task = SendQuizScoreAsyncTask()
                task.componentId = quiz.componentId.toString()
                task.quizId = quiz.id.toString()
                task.questionAnswers = answers.filter { it.isChecked }
                task.executeTask(object : AsyncTaskListener {
                    override fun onTaskFinished(o: Any?) {
                        UIUtils.closeProgressDialog()
                        // The progress dialog is closed in every case, but the result message
                        // appears only while the fragment is still visible.
                        if (isFragmentVisible) {
                            if (o as Boolean) UIUtils.showOkDialogWithText(activity!!.getString(R.string.quiz_send_score_successfull_msg))
                            else UIUtils.showOkDialogWithText(activity!!.getString(R.string.quiz_cannot_send_score))
                        }
                    }
                })

                UIUtils.showProgressCancelableDialog(activity,
                        activity!!.getString(R.string.survey_sending_survey),
                        DialogInterface.OnCancelListener {
                            // Cancelling the dialog stops the task only if it is still running; a
                            // task in any other state is left as is.
                            if (task.status == AsyncTask.Status.RUNNING) task.cancelTask()
                        })
            }
        }
    }

    fun setUpRecycler() {
        // The answer list is shown only when the quiz allows results and at least one answer was
        // checked; otherwise the done image takes its place.
        if (quiz.showResults && answers.find { it.isChecked } != null) {
            data_container.visibility = View.VISIBLE
            quiz_done_image.visibility = View.GONE
            // The empty lambda means tapping a summary row does nothing.
            adapter = QuizSummaryRecyclerAdapter(questions, answers) { }
            answers_recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            answers_recycler_view.adapter = adapter
        } else {
            data_container.visibility = View.GONE
            quiz_done_image.visibility = View.VISIBLE
        }
    }
}
