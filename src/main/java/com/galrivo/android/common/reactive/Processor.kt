/*
 * Multicasts every value, error and completion it receives to all subscribers currently
 * registered, acting both as an Observable to subscribe to and a Receiver to push into. Each
 * subscribe call wraps the subscriber in a ProcessorSubscriber held in a concurrent set. Delivery,
 * adding, counting and removal all hold the processor's monitor, so a subscriber is never added or
 * removed partway through delivering one event. Disposing a wrapper disposes its subscriber and
 * takes the wrapper out of the set.
 */
package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

internal class Processor<T> : Observable<T>(), Receiver<T> {

    /**
     * A new wrapper is made per subscribe call, so subscribing the same subscriber twice gives two
     * entries and it receives each event twice.
     */
    private val subscribers: MutableSet<Subscriber<T>> = Collections.newSetFromMap(ConcurrentHashMap())

    fun subscribersCount() = synchronized(this) {
        subscribers.size
    }

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val processorSubscriber = ProcessorSubscriber(this, subscriber)

        // The wrapper is put in the set before it is attached to the subscriber, so disposing the
        // subscriber, even one already disposed, disposes the wrapper and removes it from the set.
        synchronized(this) { subscribers.add(processorSubscriber) }

        subscriber.add(processorSubscriber)

        return processorSubscriber
    }

    override fun onNext(t: T) {
        synchronized(this) {
            for (subscriber in subscribers) {
                subscriber.onNext(t)
            }
        }
    }

    override fun onError(t: Throwable) {
        synchronized(this) {
            for (subscriber in subscribers) {
                subscriber.onError(t)
            }
        }
    }

    override fun onComplete() {
        synchronized(this) {
            for (subscriber in subscribers) {
                subscriber.onComplete()
            }
        }
    }

    /**
     * lock is the owning processor, so removal here uses the same monitor as delivery.
     */
    private inner class ProcessorSubscriber(
            val lock: Any,
            val subscriber: Subscriber<in T>
    ) : AtomicSubscriber<T>() {

        override fun onNext(t: T) = this.subscriber.onNext(t)

        override fun onError(t: Throwable) = this.subscriber.onError(t)

        override fun onComplete() = this.subscriber.onComplete()

        override fun onDispose() {
            super.onDispose()
            subscriber.dispose()
            // If a subscriber disposes itself inside onNext on the delivering thread, the monitor
            // is re-entered, and the ConcurrentHashMap-backed set's iterator tolerates the removal
            // instead of throwing ConcurrentModificationException.
            synchronized(lock) { subscribers.remove(this) }
        }

    }

}
