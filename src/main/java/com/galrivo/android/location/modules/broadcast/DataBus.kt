/*
 * Lets producers publish values that subscribers receive as a stream, while late readers can still
 * fetch the latest value without subscribing.
 */
package com.galrivo.android.location.modules.broadcast

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Processor

/**
 * Passes every value put on it to the subscribers of [events] and keeps the last one.
 */
class DataBus<T> {

    private val processor = Processor<T>()

    @Volatile
    var last: T? = null
        private set

    val events: Observable<T>
        get() = processor

    /**
     * last is set before subscribers are notified, so a subscriber that reads last inside its
     * callback sees the value it is handling.
     */
    fun put(value: T) {
        last = value
        processor.onNext(value)
    }
}
