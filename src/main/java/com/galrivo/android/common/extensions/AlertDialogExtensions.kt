/*
 * Adds chainable AlertDialog.Builder helpers for a positive button that launches an action-only
 * Intent and a negative button that only dismisses. Each string-resource overload resolves its
 * text through the builder's context, then delegates to the String version.
 */
package com.galrivo.android.common.extensions

import android.content.DialogInterface
import android.content.Intent
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog

fun AlertDialog.Builder.setSettingsAction(
    positiveButtonText: String,
    action: String,
    startIntent: (Intent) -> Unit
): AlertDialog.Builder {
    // The Intent is built on each click, not upfront, and startIntent decides how to launch it.
    setPositiveButton(positiveButtonText) { _: DialogInterface, _: Int ->
        val intent = Intent()
        intent.action = action
        startIntent(intent)
    }
    return this
}

fun AlertDialog.Builder.setSettingsAction(
    @StringRes positiveButtonText: Int,
    action: String,
    startIntent: (Intent) -> Unit
): AlertDialog.Builder {
    val positiveButtonString = context.resources.getString(positiveButtonText)
    return setSettingsAction(positiveButtonString, action, startIntent)
}

fun AlertDialog.Builder.setNegativeDismissButton(text: String): AlertDialog.Builder {
    setNegativeButton(text) { di, _ -> di.dismiss() }
    return this
}

fun AlertDialog.Builder.setNegativeDismissButton(@StringRes text: Int): AlertDialog.Builder {
    val textString = context.resources.getString(text)
    return setNegativeDismissButton(textString)
}
