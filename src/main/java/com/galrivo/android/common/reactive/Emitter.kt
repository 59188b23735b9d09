/*
 * Lets a producer push values, an error or completion, and register cleanup.
 */
package com.galrivo.android.common.reactive

interface Emitter<T> {
    fun onNext(t: T)

    fun onError(t: Throwable)

    fun onComplete()

    fun setCancellable(action: () -> Unit)
}
