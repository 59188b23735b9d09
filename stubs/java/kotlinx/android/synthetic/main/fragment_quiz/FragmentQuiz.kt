/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_quiz (the plugin can't be
 * had with this build): each property looks its view up by id in the fragment's view, as the
 * plugin's generated code does.
 */
package kotlinx.android.synthetic.main.fragment_quiz

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.Button
import com.meetingapplication.play.R
import com.viewpagerindicator.CirclePageIndicator

/**
 * This throws when the fragment has no view, where the plugin's accessor gives null.
 */
val Fragment.next_button: Button
    get() = view!!.findViewById<Button>(R.id.next_button)

val Fragment.view_pager: ViewPager
    get() = view!!.findViewById<ViewPager>(R.id.view_pager)

val Fragment.dots_indicator: CirclePageIndicator
    get() = view!!.findViewById<CirclePageIndicator>(R.id.dots_indicator)
