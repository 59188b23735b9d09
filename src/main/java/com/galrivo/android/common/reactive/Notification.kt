/*
 * Wraps either a value or an error as data, for later dematerialization.
 */
package com.galrivo.android.common.reactive

sealed class Notification<T> {
    data class OnNext<T>(val value: T) : Notification<T>()
    data class OnError<T>(val throwable: Throwable) : Notification<T>()
}
