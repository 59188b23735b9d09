/*
 * Shows the quizzes of one module as a vertical list and opens the one the user picks. Quizzes
 * come from QuizDataBaseHelper and are kept only where componentId matches mModuleId. They are
 * then sorted and handed to QuizRecyclerAdapter. Its click callback sends finished quizzes to
 * QuizSummaryFragment and unfinished ones to QuizFragment, each receiving the item under the key
 * "QUIZ". The fragment also observes ConfigurationManager from onCreate until onDestroy, so a
 * configuration change either reports that the module is gone or rebuilds this screen.
 */
package us.elrotro.conferenceapp2.module.quiz

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meetingapplication.play.R
import java.util.Observable
import java.util.Observer
import kotlin.comparisons.compareBy
import kotlin.comparisons.thenBy
import kotlinx.android.synthetic.main.fragment_quiz_select.*
import us.elrotro.conferenceapp2.configuration.ConfigurationManager
import us.elrotro.conferenceapp2.managers.CustomFragmentManager
import us.elrotro.conferenceapp2.module.BaseNormalFragment
import us.elrotro.conferenceapp2.module.ModuleModel
import us.elrotro.conferenceapp2.module.quiz.adapters.QuizRecyclerAdapter
import us.elrotro.conferenceapp2.module.quiz.helper.QuizDataBaseHelper
import us.elrotro.conferenceapp2.module.quiz.model.QuizesItem
import us.elrotro.conferenceapp2.utils.UIUtils

class QuizSelectFragment : BaseNormalFragment(), Observer {

    /**
     * Assigned only when the quiz list is non-empty, so reading it after an empty load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var quizAdapter: QuizRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered here and removed in onDestroy, so updates keep arriving for the fragment's
        // whole life, including while its view does not exist.
        ConfigurationManager.getInstance().addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_select, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, when the synthetic view references used by setUpRecycler can
        // resolve.
        setUpRecycler()
    }

    override fun onDestroy() {
        super.onDestroy()
        ConfigurationManager.getInstance().deleteObserver(this)
    }

    override fun update(observable: Observable?, data: Any?) {
        if (observable is ConfigurationManager) {
            // If the module id no longer resolves to a ModuleModel, the content was removed.
            // Otherwise this fragment is swapped for a fresh instance with the same arguments, so
            // the list is rebuilt.
            if (ModuleModel.get(mModuleId) == null)
                UIUtils.showContentDeletedDialog()
            else
                CustomFragmentManager.getInstance().refreshFragment(this, QuizSelectFragment(), "javaClass", arguments)
        }
    }

    private fun setUpRecycler() {
        // Sorted by the sort index, then by name
        val quizList = getAllQuiz(mModuleId).sortedWith(compareBy<QuizesItem> { it.sort }.thenBy { it.name.decapitalize() })
        // An empty result swaps the recycler for the empty view instead of building an adapter.
        if (quizList.isNotEmpty()) {
            empty_view_container.visibility = View.GONE
            quiz_recycler.visibility = View.VISIBLE
            quizAdapter = QuizRecyclerAdapter(quizList) { (onItemCLicked(it)) }
            quiz_recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            quiz_recycler.adapter = quizAdapter
        } else {
            empty_view_container.visibility = View.VISIBLE
            quiz_recycler.visibility = View.GONE
        }
    }

    private fun onItemCLicked(elementClicked: QuizesItem) {
        if (elementClicked.isFinished) displayDoneQuiz(elementClicked)
        else displayQuizFragment(elementClicked)
    }

    private fun displayQuizFragment(elementClicked: QuizesItem) {
        val quizFragment = QuizFragment()
        val bundle = Bundle()
        bundle.putParcelable("QUIZ", elementClicked)
        quizFragment.arguments = bundle
        // The quiz replaces the list without a back-stack entry, unlike the summary, which is
        // pushed onto the back stack with animation.
        CustomFragmentManager.getInstance().replaceWithoutAddingToBackStack(quizFragment, elementClicked.name, QuizFragment::class.java.name)
    }

    private fun displayDoneQuiz(elementClicked: QuizesItem) {
        val quizSummaryFragment = QuizSummaryFragment()
        val bundle = Bundle()
        bundle.putParcelable("QUIZ", elementClicked)
        quizSummaryFragment.arguments = bundle
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(quizSummaryFragment, QuizSummaryFragment::class.java.name, QuizSummaryFragment::class.java.name)
    }

    fun getAllQuiz(mModuleId: String): List<QuizesItem> =
            QuizDataBaseHelper.getAllQuiz().filter { it.componentId.toString() == mModuleId }
}
