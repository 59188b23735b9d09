/*
 * Factories for extra delegates on an activity's intent or a fragment's arguments; extra throws
 * when the key is missing, while extraOptional calls defaultValue instead.
 */
package com.galrivo.android.common.extensions

import android.app.Activity
import android.support.v4.app.Fragment

fun <T> Activity.extra(key: String) = IntentExtraActivityReceiver<T>(key)

fun <T> Fragment.extra(key: String) = IntentExtraFragmentReceiver<T>(key)

fun <T> Activity.extraOptional(key: String, defaultValue: () -> T?) =
        IntentExtraActivityReceiver(key, defaultValue)

fun <T> Fragment.extraOptional(key: String, defaultValue: () -> T?) =
        IntentExtraFragmentReceiver(key, defaultValue)
