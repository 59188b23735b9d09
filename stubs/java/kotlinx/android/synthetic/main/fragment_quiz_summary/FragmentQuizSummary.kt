/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_quiz_summary (the plugin can't be
 * had with this build): each property looks its view up by id in the fragment's view, as the
 * plugin's generated code does.
 */
package kotlinx.android.synthetic.main.fragment_quiz_summary

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meetingapplication.play.R

/**
 * Each read looks the view up again and throws if the fragment has no view, while the plugin
 * caches views and gives null.
 */
val Fragment.correct_out_of_text: TextView
    get() = view!!.findViewById<TextView>(R.id.correct_out_of_text)

val Fragment.score_text: TextView
    get() = view!!.findViewById<TextView>(R.id.score_text)

val Fragment.data_container: View
    get() = view!!.findViewById<View>(R.id.data_container)

val Fragment.quiz_done_image: ImageView
    get() = view!!.findViewById<ImageView>(R.id.quiz_done_image)

val Fragment.answers_recycler_view: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.answers_recycler_view)
