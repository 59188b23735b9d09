/*
 * Caches one instance per class in a concurrent map, built on first request; reset empties the
 * cache, then signals listeners.
 */
package com.galrivo.android.common.factory

import com.galrivo.android.common.reactive.Processor
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * Base class for all components. It provides an initialization layer for it's dependencies.
 */
internal open class Component {

    val modules: MutableMap<KClass<*>, Any> = ConcurrentHashMap()

    private val resetProcessor = Processor<Unit>()

    /**
     * The lookup and creation happen together under the lock, so racing callers share one
     * instance.
     */
    inline fun <T : Any> get(clazz: KClass<T>, defaultValue: () -> T): T = synchronized(modules) {
        modules.getOrPut(clazz) { defaultValue() } as T
    }

    fun <T : Any> put(clazz: KClass<T>, value: T) = synchronized(modules) {
        modules[clazz] = value
    }

    fun reset() {
        synchronized(modules) {
            modules.clear()
        }

        // Emitted after clearing, so subscribers see an empty map.
        resetProcessor.onNext(Unit)
    }
}
