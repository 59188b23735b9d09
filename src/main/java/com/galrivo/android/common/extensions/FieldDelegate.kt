package com.galrivo.android.common.extensions

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty0
import kotlin.reflect.KProperty

/**
 * Delegate converting reference into field delegate.
 */
private class FieldDelegate<T>(
    val referenced: KMutableProperty0<T>,
    val onSet: ((value: T) -> Boolean)? = null
) : ReadWriteProperty<Any, T> {

    /**
     * Reads straight through to the referenced property; nothing is cached here.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T = referenced.get()

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // onSet acts as a veto: returning false drops the write, so the referenced value stays
        // unchanged.
        if (onSet?.invoke(value) != false) { // continue only if onSet is null, or returns true
            referenced.set(value)
        }
    }
}

/**
 * Reads and writes this property through the delegating one; [onSet] may veto a write.
 */
fun <T> KMutableProperty0<T>.delegated(onSet: ((value: T) -> Boolean)? = null): ReadWriteProperty<Any, T> =
    FieldDelegate(this, onSet)

/**
 * Read-only form, for a val that shows another val.
 */
fun <T> KProperty0<T>.delegated(): ReadOnlyProperty<Any, T> = ReadOnlyProperty { _, _ -> get() }

fun <T> delegated(referenced: KMutableProperty0<T>): ReadWriteProperty<Any, T> = FieldDelegate(referenced)
