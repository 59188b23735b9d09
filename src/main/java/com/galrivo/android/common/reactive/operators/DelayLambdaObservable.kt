/*
 * Blocks the subscribing thread for the delay, then hands getItem to JustLambdaObservable.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

import java.util.concurrent.TimeUnit

/**
 * Waits on the subscribing thread, then emits the item that getItem returns and completes; a
 * throw from getItem reaches onError.
 */
internal class DelayLambdaObservable<T>(private val delay: Long, private val unit: TimeUnit, private val getItem: () -> T) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        try {
            // toMillis truncates, so a delay of 1500 microseconds sleeps 1 ms; a negative delay
            // makes sleep throw IllegalArgumentException.
            Thread.sleep(unit.toMillis(delay))
        } catch (e: InterruptedException) {
            // After an interrupt the subscriber is disposed, and the check below then emits
            // nothing.
            subscriber.dispose()
        }
        // Nothing is emitted if the subscriber was disposed elsewhere during the sleep; the
        // subscriber itself is returned as the Disposable.
        return if (subscriber.isDisposed()) subscriber else JustLambdaObservable(getItem).subscribe(subscriber)
    }
}
