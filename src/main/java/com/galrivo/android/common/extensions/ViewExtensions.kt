/*
 * Shorthands for setting a View's visibility and for reading an EditText's current text as a
 * String.
 */
package com.galrivo.android.common.extensions

import android.view.View
import android.widget.EditText

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

fun View.setGone() {
    this.visibility = View.GONE
}

val EditText.textString: String
    get() = this.text.toString()
