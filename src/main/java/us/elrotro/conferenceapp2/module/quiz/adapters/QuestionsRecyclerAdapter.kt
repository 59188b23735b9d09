/*
 * Shows answers as radio rows and keeps at most one of them checked, both in the items and through
 * QuizDataBaseHelper. A tap on a row that is not already selected goes to answerClickedAt. That
 * method clears the previous choice, marks the new one, saves both, tells clickListener whether
 * the new answer is correct and redraws every row. onBindViewHolder chooses bindSelected or bind
 * by comparing the position with selectedPos, so the radio shown follows selectedPos rather than
 * each item's isChecked flag.
 */
package us.elrotro.conferenceapp2.module.quiz.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.meetingapplication.play.R
import us.elrotro.conferenceappdemo.R as DemoR

import us.elrotro.conferenceapp2.module.quiz.helper.QuizDataBaseHelper
import us.elrotro.conferenceapp2.module.quiz.model.AnswersItem

class QuestionsRecyclerAdapter(val data: List<AnswersItem>, val clickListener: (correct: Boolean) -> Unit) : RecyclerView.Adapter<QuestionsRecyclerAdapter.QuestionsViewHolder>() {

    /**
     * -1 means nothing is selected; it starts at -1 even if some item's isChecked is already true,
     * since isChecked is never read here.
     */
    var selectedPos: Int = -1
    val checkedListener: (selectedPosition: Int) -> Unit = {
        answerClickedAt(it)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionsViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recycler_answers_element, parent, false)
        return QuestionsViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuestionsViewHolder, position: Int) {
        // selectedPos is passed by value, so each row's click check uses the selection as it was
        // at bind time; the full redraw in answerClickedAt keeps that value current.
        if (selectedPos == position) {
            holder.bindSelected(data[position], selectedPos, checkedListener)

        } else {
            holder.bind(data[position], selectedPos) {
                answerClickedAt(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    private fun answerClickedAt(position: Int) {
        //Unchecks the previously selected answer, if there is one
        if (selectedPos != -1) {
            // The old item is cleared and saved before the new one is marked, so at most one
            // answer is left checked.
            val prevActive = data[selectedPos]
            prevActive.isChecked = false
            QuizDataBaseHelper.update(prevActive, false)
        }

        val active = data[position]
        active.isChecked = true
        QuizDataBaseHelper.update(active, false)

        selectedPos = position
        clickListener(data[selectedPos].correct)
        // Every row is rebound so the old radio clears and each row captures the new selectedPos.
        notifyItemRangeChanged(0, data.size)
        notifyDataSetChanged()
    }

    class QuestionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(answerItem: AnswersItem, selectedPos: Int, selectedPosListener: (selectedPosition: Int) -> Unit) {
            with(itemView) {
                findViewById<TextView>(DemoR.id.answer_text).text = answerItem.answer
                findViewById<RadioButton>(DemoR.id.radio_button).isChecked = false
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A tap on the row that is already selected is ignored, so a choice cannot
                        // be unchecked. For example, with selectedPos 2, tapping row 2 does
                        // nothing, while tapping row 0 calls answerClickedAt(0).
                        if (selectedPos != adapterPosition) {
                            selectedPosListener(adapterPosition)
                        }
                    }
                })
            }
        }

        fun bindSelected(answerItem: AnswersItem, selectedPos: Int, selectedPosListener: (selectedPosition: Int) -> Unit) {
            with(itemView) {
                findViewById<TextView>(DemoR.id.answer_text).text = answerItem.answer
                findViewById<RadioButton>(DemoR.id.radio_button).isChecked = true
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (selectedPos != adapterPosition) {
                            selectedPosListener(adapterPosition)
                        }
                    }
                })
            }
        }
    }
}
