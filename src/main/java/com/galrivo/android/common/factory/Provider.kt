package com.galrivo.android.common.factory

import kotlin.reflect.KProperty

/**
 * Provider works like delegated properties and provides value for delegated property.
 *
 * @see provideSingleton
 * @see provide
 */
sealed interface Provider<T> {
    /**
     * Mutable so a provider can be pointed at a new source after creation.
     */
    var provideFunction: () -> T

    operator fun getValue(any: Any, property: KProperty<*>): T
}
