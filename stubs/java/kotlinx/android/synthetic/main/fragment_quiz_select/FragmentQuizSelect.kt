/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_quiz_select (the plugin can't be
 * had with this build): each property looks its view up by id in the fragment's view, as the
 * plugin's generated code does.
 */
package kotlinx.android.synthetic.main.fragment_quiz_select

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.meetingapplication.play.R

/**
 * A missing fragment view throws here, while the plugin gives null.
 */
val Fragment.empty_view_container: View
    get() = view!!.findViewById<View>(R.id.empty_view_container)

val Fragment.quiz_recycler: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.quiz_recycler)
