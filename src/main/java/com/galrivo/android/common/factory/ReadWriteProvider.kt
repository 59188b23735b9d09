/*
 * Adds assignment to Provider so a delegated property is writable.
 */
package com.galrivo.android.common.factory

import kotlin.reflect.KProperty

sealed interface ReadWriteProvider<T> : Provider<T> {
    operator fun setValue(any: Any, property: KProperty<*>, value: T)
}
