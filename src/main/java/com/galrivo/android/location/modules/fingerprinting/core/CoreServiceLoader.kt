/*
 * Guards the one-time load of the native library behind a synchronized check.
 */
package com.galrivo.android.location.modules.fingerprinting.core

/**
 * Loads the native positioning core ("galrivocore") once per process, before any of its classes
 * is used.
 */
internal object CoreServiceLoader {

    private const val LIBRARY_NAME = "galrivocore"

    @Volatile
    private var loaded = false

    @Synchronized
    fun load() {
        if (!loaded) {
            System.loadLibrary(LIBRARY_NAME)
            loaded = true
        }
    }
}
