/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout gdpr_login_dialog (the
 * plugin can't be had with this build): each property looks its view up by id in the given view,
 * as the plugin's generated code does.
 */
package kotlinx.android.synthetic.main.gdpr_login_dialog.view

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.meetingapplication.play.R

val View.terms_and_privacy_text: TextView
    get() = findViewById<TextView>(R.id.terms_and_privacy_text)

val View.terms_and_privacy_checkbox: CheckBox
    get() = findViewById<CheckBox>(R.id.terms_and_privacy_checkbox)

val View.services_text: TextView
    get() = findViewById<TextView>(R.id.services_text)

val View.services_checkbox: CheckBox
    get() = findViewById<CheckBox>(R.id.services_checkbox)

val View.send: Button
    get() = findViewById<Button>(R.id.send)

val View.decline_btn: Button
    get() = findViewById<Button>(R.id.decline_btn)
