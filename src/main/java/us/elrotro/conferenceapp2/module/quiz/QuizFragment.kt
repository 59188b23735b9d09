/*
 * Shows one quiz as a swipeable pager of question pages and opens a summary once every question
 * has an answer. The quiz comes from the "QUIZ" argument, and its questions are filtered by quiz
 * id from QuizDataBaseHelper into the questions list that backs the pager adapter. The next button
 * moves forward one page at a time and shows the send label on the last page. On send, the list is
 * reloaded so that answers saved by the question pages are seen. The first time the activity is
 * created, a configuration download also runs and refreshes the menu.
 */
package us.elrotro.conferenceapp2.module.quiz

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.meetingapplication.play.R

import kotlinx.android.synthetic.main.fragment_quiz.*

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener
import us.elrotro.conferenceapp2.configuration.ConfigurationManager
import us.elrotro.conferenceapp2.managers.ActionBarHelper
import us.elrotro.conferenceapp2.managers.CustomFragmentManager
import us.elrotro.conferenceapp2.module.BaseNormalFragment
import us.elrotro.conferenceapp2.module.menu.MenuManager
import us.elrotro.conferenceapp2.module.menu.MenuObserver
import us.elrotro.conferenceapp2.module.quiz.adapters.QuizViewPagerAdapter
import us.elrotro.conferenceapp2.module.quiz.helper.QuizDataBaseHelper
import us.elrotro.conferenceapp2.module.quiz.model.QuestionItem
import us.elrotro.conferenceapp2.module.quiz.model.QuizesItem

class QuizFragment: BaseNormalFragment() {


    lateinit var quiz: QuizesItem
    val questions: MutableList<QuestionItem> = mutableListOf()
    lateinit var viewPagerAdapter: QuizViewPagerAdapter

    /**
     * Kept on the fragment instance rather than the view, so a recreated view, such as one
     * restored from the back stack, does not start the download again.
     */
    private var isFirstTimeOpen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isFirstTimeOpen)
            downloadQuiz()
        // This must be set before setUpViewPager, because getAllQuestions filters by quiz.id; a
        // missing argument throws.
        quiz = arguments!!.getParcelable("QUIZ")!!
        setUpViewPager()
    }

    private fun downloadQuiz() {
        isFirstTimeOpen = false
        ConfigurationManager.getInstance().downloadConfiguration(AsyncTaskListener { result ->
            val success = result as Boolean
            MenuManager.getInstance().reloadMenuRows()
            if (success) {
                MenuObserver.update()
            }
        }, context)
    }

    private fun setUpViewPager() {
        next_button.setOnClickListener { onNextClicked(it) }
        // The list is filled before the adapter is built because the adapter is given this same
        // list.
        getAllQuestions()
        viewPagerAdapter = QuizViewPagerAdapter(childFragmentManager, questions)

        view_pager.adapter = viewPagerAdapter
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                // With 3 questions, page 2 is the last one and shows the send label; every other
                // page shows next.
                if (position == questions.size-1) {
                    next_button.setText(R.string.quiz_question_send_button)
                } else {
                    next_button.setText(R.string.quiz_question_next_button)
                }
            }
        })

        // onPageSelected does not fire for the initial page, so a single-question quiz needs the
        // send label set here.
        if (questions.size == 1) {
            next_button.setText(R.string.quiz_question_send_button)
        }

        dots_indicator.setViewPager(view_pager)
    }

    private fun onNextClicked(it: View) {
        if (view_pager.currentItem == (questions.size-1)) {
            // Reloads from the helper so that answers saved by the question pages are counted.
            getAllQuestions()
            if (hasUnansweredQuestions()) {
                Toast.makeText(context, R.string.quiz_fill_in_answers_msg, Toast.LENGTH_SHORT).show()
            } else {
                val fragment = QuizSummaryFragment()
                val args = Bundle()
                args.putParcelable("QUIZ", quiz)
                fragment.arguments = args
                CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, QuizSummaryFragment::class.java.name, QuizSummaryFragment::class.java.name)

            }
        } else {
            view_pager.setCurrentItem(view_pager.currentItem + 1, true)
        }
    }

    private fun hasUnansweredQuestions(): Boolean {
        // Returns at the first unanswered question; an empty list counts as fully answered.
        questions.forEach {
            if (!it.answerSelected)
                return true
        }
        return false
    }

    private fun getAllQuestions() {
        questions.clear()
        QuizDataBaseHelper.getAllQuestion().forEach {
            if (it.quizId == quiz.id) {
                questions.add(it)
            }
        }
    }


}
