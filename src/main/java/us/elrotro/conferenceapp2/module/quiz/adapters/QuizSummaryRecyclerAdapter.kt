/*
 * Shows one summary row per question. Each QuizSummaryViewHolder gets the question together with
 * the answers whose questionId matches that question's id. The full answers list is filtered again
 * on every bind.
 */
package us.elrotro.conferenceapp2.module.quiz.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meetingapplication.play.R

import us.elrotro.conferenceapp2.module.quiz.model.AnswersItem
import us.elrotro.conferenceapp2.module.quiz.model.QuestionItem

class QuizSummaryRecyclerAdapter(val questions: List<QuestionItem>, val answers: List<AnswersItem>, val clickListener: (correct: Boolean) -> Unit) : RecyclerView.Adapter<QuizSummaryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizSummaryViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recycler_quiz_summary, parent, false)
        return QuizSummaryViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuizSummaryViewHolder, position: Int) {
        val question = questions[position]

        // On the right-hand side, answers still means the property, because the local val is not
        // in scope in its own initializer. A question with no matching answers gets an empty list,
        // which makes the holder throw.
        val answers = answers.filter { answer ->
            answer.questionId == questions[position].id
        }

        holder.bind(question, answers, clickListener)
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    private fun answerClickedAt(position: Int) {

    }
}
