package com.galrivo.android.common.sdk.task

import com.galrivo.android.common.reactive.Observable

/**
 * Uses the default network executor and main thread scheduler.
 */
fun <T> Observable<T>.toGalrivoTask(): GalrivoTask<T> {
    return GalrivoTaskImpl(this)
}
