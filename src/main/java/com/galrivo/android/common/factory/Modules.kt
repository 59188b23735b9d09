/*
 * Builds a lazy module keyed by the reified type argument.
 */
package com.galrivo.android.common.factory

private inline fun <reified T : Any> module(noinline constructor: () -> T): Module<T> = LazyModule(T::class, constructor)
