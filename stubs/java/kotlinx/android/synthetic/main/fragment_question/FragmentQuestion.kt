/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_question (the plugin can't be
 * had with this build): each property looks its view up by id in the fragment's view, as the
 * plugin's generated code does.
 */
package kotlinx.android.synthetic.main.fragment_question

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.meetingapplication.play.R

/**
 * Here a missing fragment view throws, while the plugin's accessor gives null and caches views.
 */
val Fragment.question_number_text: TextView
    get() = view!!.findViewById<TextView>(R.id.question_number_text)

val Fragment.answer_text: TextView
    get() = view!!.findViewById<TextView>(R.id.answer_text)

val Fragment.questions_recycler: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.questions_recycler)
