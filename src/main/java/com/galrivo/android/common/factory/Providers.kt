package com.galrivo.android.common.factory

/**
 * Creates [ReadWriteProvider] that works like singleton (it only creates returned value once).
 *
 * @see [provide]
 */
fun <T : Any> provideSingleton(provideFunction: () -> T): ReadWriteProvider<T> {
    // The function runs on first read only, and an assignment replaces the cached value.
    return SingletonProvider(provideFunction)
}

/**
 * Creates [Provider] that provides [T] when delegated property is called
 *
 * @see [provideSingleton]
 */
fun <T : Any> provide(provideFunction: () -> T): Provider<T>  {
    // No caching here: every property read calls the function again, so each read may return a new
    // instance.
    return StandardProvider(provideFunction)
}
