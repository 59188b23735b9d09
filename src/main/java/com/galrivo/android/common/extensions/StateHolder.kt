/*
 * Contract for named saved state, plus a property delegate built on it.
 */
package com.galrivo.android.common.extensions

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Named values that survive an instance state save and restore.
 */
interface StateHolder {
    fun saveInstanceState(bundle: Bundle?): Bundle?
    fun restoreInstanceState(bundle: Bundle?): Bundle?
    fun <T> get(name: String, defaultInitializer: () -> T): T
    fun <T> put(name: String, value: T?)
}

/**
 * A property kept in this holder under [name].
 */
fun <T> StateHolder.stateProperty(name: String, default: () -> T): ReadWriteProperty<Any, T> =
    object : ReadWriteProperty<Any, T> {
        // The default lambda is handed on unevaluated; whether it runs is up to get.
        override fun getValue(thisRef: Any, property: KProperty<*>): T = get(name, default)

        // thisRef is ignored, so every property that uses the same holder and name shares one
        // value.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = put(name, value)
    }
