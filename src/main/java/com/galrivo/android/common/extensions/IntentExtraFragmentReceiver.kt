/*
 * Property delegate that reads key from the fragment's arguments Bundle, cast to T, with a
 * fallback like the activity variant.
 */
package com.galrivo.android.common.extensions

import android.support.v4.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntentExtraFragmentReceiver<T>(val key: String, val defaultValue: (() -> T?)? = null) :
        ReadOnlyProperty<Fragment, T> {

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // The defaultValue lambda may return null, and the as T cast lets that null through as the
        // result.
        @Suppress("UNCHECKED_CAST") // Suppressed since we cannot check if this is type T
        return thisRef.arguments?.get(key) as? T
                ?: if (defaultValue != null) defaultValue.invoke() as T
                else error("Extra with key '$key' was not found in arguments.")
    }
}
