/*
 * A lazily built, synchronized holder that can also be overwritten and cleared. The first read
 * runs constructor, setValue replaces the value, and reset clears it and emits on resetBus, so
 * subscribers of resetEvents know the next read rebuilds it.
 */
package com.galrivo.android.common.extensions

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Processor
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This delegate is basically Lazy delegate with extra functionality like
 * reset and setter, use it if necessary.
 */
class LazyModifable<T>(val constructor: () -> T) : ReadWriteProperty<Any, T> {

    var reference: T? = null

    private val resetBus = Processor<Unit>()

    override fun getValue(thisRef: Any, property: KProperty<*>): T = synchronized(this) {
        // A null reference, including a null stored through setValue, counts as not built, so
        // constructor runs again.
        reference ?: constructor().also {
            reference = it
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = synchronized(this) {
        reference = value
    }

    fun reset() = synchronized(this) {
        reference = null
        resetBus.onNext(Unit)
    }

    fun resetEvents(): Observable<Unit> = resetBus
}

fun <T> lazyModifable(constructor: () -> T) = LazyModifable(constructor)
