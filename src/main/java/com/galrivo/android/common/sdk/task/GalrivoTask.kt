package com.galrivo.android.common.sdk.task

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.sdk.listeners.generic.Action1

/**
 * Uses the default network executor and main thread scheduler.
 */
fun <T> Observable<T>.toGalrivoTask(): GalrivoTask<T> {
    return GalrivoTaskImpl(this)
}

/**
 * A piece of work that runs in the background and reports to its listeners on the main thread.
 */
interface GalrivoTask<T> {
    fun setOnFailedListener(onFailedListener: Action1<in ProcessingException>?): GalrivoTask<T>
    fun setOnCompletedListener(onCompletedListener: Action1<in T>?): GalrivoTask<T>
    fun execute(): GalrivoTask<T>
    fun executeBlocking(): T
    fun cancel()
}
