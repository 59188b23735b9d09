package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

/**
 * All subscribers share one upstream subscription, which is made when the count goes from 0 to 1
 * and disposed when it drops back to 0.
 */
class ShareObservable<T>(val parent: Observable<T>) : Observable<T>() {

    private val subscriberCollection = SubscriberCollection(parent)

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val removeOnDisposeSubscriber = RemoveOnDisposeSubscriber(
            subscriber,
            subscriberCollection
        )

        // Each wrapper is counted once here and uncounted once on dispose, so the count tracks
        // live downstream subscribers. It is counted before it is attached, because attaching it
        // to an already disposed subscriber disposes it at once.
        subscriberCollection.add(removeOnDisposeSubscriber)
        subscriber.add(removeOnDisposeSubscriber)

        return removeOnDisposeSubscriber
    }

    private class RemoveOnDisposeSubscriber<T>(
        parent: Subscriber<in T>,
        val collection: SubscriberCollection<T>
    ) : AtomicSubscriber<T>() {

        val parent = parent as Subscriber<T>

        override fun onNext(t: T) {
            parent.onNext(t)
        }

        override fun onError(t: Throwable) {
            parent.onError(t)
        }

        override fun onComplete() {
            parent.onComplete()
        }

        /**
         * Removing from the collection here is what drops the shared upstream subscription once
         * the last subscriber goes away.
         */
        override fun onDispose() {
            super.onDispose()
            parent.dispose()

            collection.remove(this)
        }
    }

    private class SubscriberCollection<T>(val observable: Observable<T>) {

        private var sharedSubscriber: SharedSubscriber<T>? = null

        private val subscribersCounter = AtomicInteger(0)

        fun add(subscriber: Subscriber<in T>) {
            synchronized(this) {
                // The first subscriber is added and the shared subscriber stored before the
                // upstream is subscribed, so an upstream that emits synchronously still reaches it
                // and a dispose during that emission finds and releases it.
                if (subscribersCounter.incrementAndGet() == 1) {
                    val shared = SharedSubscriber<T>()
                    shared.add(subscriber)
                    sharedSubscriber = shared
                    observable.subscribe(shared)
                } else {
                    sharedSubscriber?.add(subscriber)
                }
            }
        }

        fun remove(subscriber: Subscriber<in T>) {
            synchronized(this) {
                sharedSubscriber?.remove(subscriber)

                if (subscribersCounter.decrementAndGet() == 0) {
                    sharedSubscriber?.dispose()
                    sharedSubscriber = null
                }
            }
        }
    }

    private class SharedSubscriber<T> : AtomicSubscriber<T>() {

        private val subscribers: MutableSet<Subscriber<in T>> = CopyOnWriteArraySet()

        fun add(subscriber: Subscriber<in T>) {
            synchronized(this) {
                subscribers.add(subscriber)
            }
        }

        fun remove(subscriber: Subscriber<in T>) {
            synchronized(this) {
                subscribers.remove(subscriber)
            }
        }

        override fun onNext(t: T) {
            // A CopyOnWriteArraySet lets a subscriber remove itself during delivery without a
            // ConcurrentModificationException.
            subscribers.forEach {
                it.onNext(t)
            }
        }

        // No lock is held while delivering: a downstream that disposes on a terminal event takes
        // the collection lock, which subscribe takes before this one.
        override fun onError(t: Throwable) {
            subscribers.toTypedArray().forEach {
                it.onError(t)
            }
        }

        override fun onComplete() {
            subscribers.toTypedArray().forEach {
                it.onComplete()
            }
        }

        override fun onDispose() {
            // Disposing each downstream wrapper calls back into remove on the collection; the
            // copied array keeps that iteration stable.
            synchronized(this) {
                subscribers.toTypedArray().forEach {
                    it.dispose()
                }
                subscribers.clear()
            }
        }
    }
}
