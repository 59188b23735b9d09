/*
 * Lists the available quizzes, inflating one row per item. Each row gets its QuizesItem and the
 * shared clickListener, so QuizViewHolder.bind, which does all of the binding, can report which
 * quiz was picked.
 */
package us.elrotro.conferenceapp2.module.quiz.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meetingapplication.play.R

import us.elrotro.conferenceapp2.module.quiz.model.QuizesItem

class QuizRecyclerAdapter(val data: List<QuizesItem>, val clickListener: (quiz: QuizesItem) -> Unit) : RecyclerView.Adapter<QuizViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recycler_quiz_select_element, parent, false)
        return QuizViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuizViewHolder, position: Int) {
        holder.bind(data[position], clickListener)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
