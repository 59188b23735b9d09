/*
 * Fills one summary row by finding the question's first correct answer and showing whether the
 * user checked it. If that answer is checked, the row shows it with a check icon and hides the
 * correct-answer button. Otherwise the button shows the correct answer, answer_text shows the
 * user's checked answer if there is one, and a miss icon appears. A list without a correct answer
 * throws.
 */
package us.elrotro.conferenceapp2.module.quiz.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.meetingapplication.play.R
import us.elrotro.conferenceappdemo.R as DemoR

import java.util.NoSuchElementException

import us.elrotro.conferenceapp2.module.quiz.model.AnswersItem
import us.elrotro.conferenceapp2.module.quiz.model.QuestionItem

class QuizSummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(question: QuestionItem, answers: List<AnswersItem>, clickListener: (correct: Boolean) -> Unit) {
        with(itemView){
            for (correctAnswer in answers) {
                if (correctAnswer.correct) {
                    // adapterPosition is zero-based, so the row at position 0 shows the
                    // quiz_question string followed by "1".
                    findViewById<TextView>(DemoR.id.question_number_text).text = (context.getString(R.string.quiz_question) + (adapterPosition + 1).toString())
                    findViewById<TextView>(DemoR.id.question_text).text = question.question

                    if (correctAnswer.isChecked) {
                        findViewById<Button>(DemoR.id.correct_answer_text).visibility = View.GONE
                        findViewById<ImageView>(DemoR.id.question_tick_icon).setImageDrawable(context.getDrawable(R.drawable.quiz_circle_check_02))
                        findViewById<TextView>(DemoR.id.answer_text).text = correctAnswer.answer
                    } else {
                        findViewById<Button>(DemoR.id.correct_answer_text).visibility = View.VISIBLE
                        findViewById<Button>(DemoR.id.correct_answer_text).text = correctAnswer.answer
                        try {
                            // first throws when no answer is checked; that exception is caught and
                            // printed, so answer_text keeps whatever it held from the row's
                            // previous bind.
                            val answer = answers.first { x -> x.isChecked }
                            findViewById<TextView>(DemoR.id.answer_text).text = answer.answer
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                        findViewById<ImageView>(DemoR.id.question_tick_icon).setImageDrawable(context.getDrawable(R.drawable.quiz_circle_miss))
                    }
                    // Returning here means only the first correct answer in the list is used, and
                    // the throw below is reached only when none exists.
                    return
                }
            }
            //Every question is expected to have a correct answer
            throw NoSuchElementException("Sequence contains no element matching the predicate.")
        }
    }
}
