package com.galrivo.android.common.factory

import com.galrivo.android.common.extensions.lazyModifable
import kotlin.reflect.KProperty

internal class SingletonProvider<T>(override var provideFunction: () -> T) : ReadWriteProvider<T> {
    val valueDelegate = lazyModifable { provideFunction.invoke() }

    /**
     * Sets new value as solid (non functional) value
     */
    override fun setValue(any: Any, property: KProperty<*>, value: T) {
        // The assigned value is wrapped in a function and the cache reset, so the next read
        // returns it through the same lazy path.
        provideFunction = { value }
        valueDelegate.reset()
    }

    /**
     * Creates value only once (it works like lazy)
     */
    override fun getValue(any: Any, property: KProperty<*>): T {
        return value
    }

    val value by valueDelegate
}
