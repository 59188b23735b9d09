/*
 * Fills one recycled list row from a quiz entry: it shows the quiz name, shows or hides a done
 * icon from the finished flag, and sends row taps to the listener given by the caller.
 */
package us.elrotro.conferenceapp2.module.quiz.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrivo.android.common.extensions.setVisible
import us.elrotro.conferenceapp2.module.quiz.model.QuizesItem
import us.elrotro.conferenceappdemo.R

class QuizViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(quizSelectModel: QuizesItem, clickListener: (QuizesItem) -> Unit) {
        val titleText = itemView.findViewById<TextView>(R.id.quiz_title_text)
        titleText.text = quizSelectModel.name

        // The done icon is made visible for finished quizzes and hidden otherwise.
        val doneIcon = itemView.findViewById<ImageView>(R.id.is_done_icon)
        if(quizSelectModel.isFinished) {
            doneIcon.setVisible()
        } else {
            // Rows are recycled, so the icon must be hidden here as well; otherwise a row that
            // last showed a finished quiz would keep its icon.
            doneIcon.visibility = View.GONE
        }

        // The listener is set again on every bind, so a reused row reports only the quiz it holds
        // now.
        itemView.setOnClickListener { clickListener(quizSelectModel) }
    }
}
