/*
 * Property delegate that returns the extra under key from the activity's intent, cast to T.
 */
package com.galrivo.android.common.extensions

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntentExtraActivityReceiver<T>(val key: String, val defaultValue: (() -> T)? = null) :
        ReadOnlyProperty<Activity, T> {

    /**
     * A missing intent, missing key or null value falls to defaultValue; without one, error throws
     * IllegalStateException.
     */
    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        @Suppress("UNCHECKED_CAST") // Suppressed since we cannot check if this is type T
        return thisRef.intent?.extras?.get(key) as? T
                ?: if (defaultValue != null) defaultValue.invoke()
                else error("Extra with key '$key' was not found in intent.")
    }
}
