/*
 * Starts a watcher thread for each subscription that sleeps until the deadline, which is the last
 * item time plus timespan, and then reports a TimeoutException through this subscriber's own
 * onError. Items move the deadline forward. finished lets only the first error or completion
 * through, so a late timeout is dropped. Disposal interrupts the watcher.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Fails with a TimeoutException when no event comes within the timespan from the subscription or
 * from the last item.
 */
internal class TimeoutObservable<T>(val parent: Observable<T>, private val timespan: Long, private val timeUnit: TimeUnit) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, T>(subscriber) {
                private val finished = AtomicBoolean(false)
                private val lastEvent = AtomicLong(System.currentTimeMillis())
                // Declared after lastEvent, so the thread started here never reads it before it is
                // initialised.
                private val watch = Thread {
                    try {
                        while (!isDisposed()) {
                            // With a 2000 ms span, a subscription at 0 and an item at 1500, the
                            // first wake at 2000 finds 1500 ms left, so the thread sleeps again
                            // and times out at 3500.
                            val left = lastEvent.get() + timeUnit.toMillis(timespan) - System.currentTimeMillis()
                            if (left <= 0) {
                                onError(TimeoutException("No item within $timespan $timeUnit"))
                                return@Thread
                            }
                            Thread.sleep(left)
                        }
                    } catch (e: InterruptedException) {
                    }
                }.apply { start() }

                override fun onNext(t: T) {
                    lastEvent.set(System.currentTimeMillis())
                    parent.onNext(t)
                }

                override fun onError(t: Throwable) {
                    if (finished.compareAndSet(false, true)) parent.onError(t)
                }

                override fun onComplete() {
                    if (finished.compareAndSet(false, true)) parent.onComplete()
                }

                override fun onDispose() {
                    // The interrupt ends the sleep with InterruptedException, which ends the
                    // thread.
                    watch.interrupt()
                    super.onDispose()
                }
            })
}
