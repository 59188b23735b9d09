/*
 * Shows one question of a quiz with its answer options and records the user's choice. The question
 * and its displayed number come from the "question" and "question_number" arguments. Its answers
 * are the items from QuizDataBaseHelper whose questionId matches the question id. A click from the
 * answer list marks the question as answered, stores whether it was correct and writes it back
 * through the helper, which QuizFragment re-reads when the quiz is sent.
 */
package us.elrotro.conferenceapp2.module.quiz

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meetingapplication.play.R

import kotlinx.android.synthetic.main.fragment_question.*

import us.elrotro.conferenceapp2.module.BaseNormalFragment
import us.elrotro.conferenceapp2.module.quiz.adapters.QuestionsRecyclerAdapter
import us.elrotro.conferenceapp2.module.quiz.helper.QuizDataBaseHelper
import us.elrotro.conferenceapp2.module.quiz.model.AnswersItem
import us.elrotro.conferenceapp2.module.quiz.model.QuestionItem

class QuizQuestionFragment : BaseNormalFragment() {

    lateinit var question: QuestionItem
    lateinit var questionsAdapter: QuestionsRecyclerAdapter
    var questionNumber = 0
    val answers: MutableList<AnswersItem> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        question = arguments!!.getParcelable("question")!!
        // getInt returns 0 when the key is absent, so the header would then start with 0.
        questionNumber = arguments!!.getInt("question_number")
        loadAnswers()
        setUpView()
        setUpRecycler()
    }

    private fun setUpView() {
        // For question number 2, the header reads "2 " followed by the quiz_question string.
        val questionNumberText = "$questionNumber ${context!!.getString(R.string.quiz_question)}"
        question_number_text.text = questionNumberText

        answer_text.text = question.question
    }

    private fun loadAnswers() {
        QuizDataBaseHelper.getAllAnswer().forEach {
            if (it.questionId == question.id) {
                answers.add(it)
            }
        }
    }

    private fun setUpRecycler() {
        // The adapter gets its own freshly filtered list from getAllAnswers, not the answers
        // field.
        questionsAdapter = QuestionsRecyclerAdapter(getAllAnswers()) { onItemCLicked(it) }
        questions_recycler.layoutManager = LinearLayoutManager(context!!,LinearLayoutManager.VERTICAL,false)
        questions_recycler.adapter = questionsAdapter
    }
    private fun getAllAnswers() : List<AnswersItem> {
        val answers = mutableListOf<AnswersItem>()
        QuizDataBaseHelper.getAllAnswer().forEach {
            if (it.questionId == question.id) {
                answers.add(it)
            }
        }
        return answers
    }

    private fun onItemCLicked(it: Boolean) {
        // The Boolean from the adapter callback becomes isAnswerCorrectly, and answerSelected is
        // the flag that QuizFragment checks before opening the summary.
        question.isAnswerCorrectly = it
        question.answerSelected = true
        QuizDataBaseHelper.update(question, false)
    }

}
