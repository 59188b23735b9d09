/*
 * Property delegate that keeps its value in the owning Component's map under its class key; the
 * first read builds the value, and writes replace it.
 */
package com.galrivo.android.common.factory

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

internal class LazyModule<T : Any>(private val clazz: KClass<T>, private val constructor: () -> T) : Module<T>() {
    override fun getValue(thisRef: Component, property: KProperty<*>) = synchronized(thisRef.modules) {
        thisRef.modules.getOrPut(clazz) { constructor() } as T
    }

    override fun setValue(thisRef: Component, property: KProperty<*>, value: T) {
        thisRef.put(clazz, value)
    }
}
