package com.galrivo.android.common.extensions

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * Observable value delegate, but second-order.
 * Maps through a backing field obtained from [referenceAccess] on every access.
 */
private class FieldLateDelegate<T>(
    val referenceAccess: () -> KMutableProperty0<T>,
    val onSet: ((value: T) -> Boolean)? = null
) : ReadWriteProperty<Any, T> {

    /**
     * The property reference is fetched anew on each access, so reads follow whatever
     * referenceAccess points to at that time.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T = referenceAccess().get()

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        if (onSet?.invoke(value) != false) { // continue only if onSet is null, or returns true
            // referenceAccess is called again here, so the write may hit a different target than a
            // previous read did.
            referenceAccess().set(value)
        }
    }
}

fun <T> delegatedLateInit(referenceAccess: () -> KMutableProperty0<T>): ReadWriteProperty<Any, T> =
    FieldLateDelegate(referenceAccess)
