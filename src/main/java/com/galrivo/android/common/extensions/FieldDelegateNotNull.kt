package com.galrivo.android.common.extensions

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * Observable value delegate that call [onSet] even if previous value was the same.
 */
private class FieldDelegateNotNull<T : Any>(
    val referenced: KMutableProperty0<T?>,
    val onNullValue: () -> T,
    val onSet: ((value: T?) -> Boolean)? = null
) : ReadWriteProperty<Any, T> {

    /**
     * A null backing value is replaced by onNullValue() on each read but never stored, so it runs
     * again on the next read.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        referenced.get() ?: onNullValue()

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // onSet runs on every assignment, even when the value equals the current one; false
        // rejects the write.
        if (onSet?.invoke(value) != false) { // continue only if onSet is null, or returns true
            referenced.set(value)
        }
    }
}

fun <T : Any> delegatedNotNull(referenced: KMutableProperty0<T?>, onNullValue: () -> T): ReadWriteProperty<Any, T> =
    FieldDelegateNotNull(referenced, onNullValue)
