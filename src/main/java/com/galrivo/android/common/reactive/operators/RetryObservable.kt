/*
 * On each upstream error, blocks the erroring thread for the delay, then resubscribes the same
 * forwarding subscriber to the upstream; errors never reach downstream.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

import java.util.concurrent.TimeUnit

/**
 * On an error, waits the delay and subscribes to the parent again, until disposed.
 */
internal class RetryObservable<T>(val parent: Observable<T>, private val delay: Long, private val delayUnit: TimeUnit) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, T>(subscriber) {
                override fun onError(t: Throwable) {
                    try {
                        // For a delay of 2 with SECONDS, this sleeps 2000 ms on the thread that
                        // delivered the error.
                        Thread.sleep(delayUnit.toMillis(delay))
                    } catch (e: InterruptedException) {
                        dispose()
                    }
                    if (!isDisposed()) this@RetryObservable.parent.subscribe(this)
                }
            })
}
