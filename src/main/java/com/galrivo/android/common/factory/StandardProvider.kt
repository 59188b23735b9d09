/*
 * Delegate that calls its function on every read, caching nothing.
 */
package com.galrivo.android.common.factory

import kotlin.reflect.KProperty

internal class StandardProvider<T>(override var provideFunction: () -> T) : Provider<T> {
    override fun getValue(any: Any, property: KProperty<*>): T {
        return provideFunction.invoke()
    }
}
