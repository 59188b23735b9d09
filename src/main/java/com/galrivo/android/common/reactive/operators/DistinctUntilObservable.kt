/*
 * Passes an upstream item downstream only when a predicate, given the last passed item and the new
 * one, returns true, and the first item always passes. subscribe wraps the downstream subscriber,
 * attaches the wrapper to it, subscribes the wrapper upstream and returns the upstream disposable.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

class DistinctUntilObservable<T>(
        private val predicate: (T, T) -> Boolean,
        val parent: Observable<T>
) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        return DistinctUntilSubscriber(predicate, subscriber).let { distinctSubscriber ->
            subscriber.add(distinctSubscriber)
            parent.subscribe(distinctSubscriber)
        }
    }

    class DistinctUntilSubscriber<T>(
            private val predicate: (T, T) -> Boolean,
            val parent: Subscriber<in T>
    ) : AtomicSubscriber<T>() {

        /**
         * Updated only for items that pass, so each new item is compared with the last passed
         * item, not the last seen one.
         */
        private var lastValue: T? = null

        override fun onError(t: Throwable) = parent.onError(t)

        override fun onComplete() = parent.onComplete()

        override fun onNext(t: T) {
            synchronized(this) {
                if (canPassNextItem(t)) {
                    lastValue = t
                    parent.onNext(t)
                }
            }
        }

        /**
         * Example with predicate { a, b -> b - a >= 2 }: inputs 1, 2, 3 pass 1 and 3, because 2 is
         * dropped and 3 is compared with 1. After a null item passes, the next item always passes.
         */
        private fun canPassNextItem(t: T) =
                lastValue == null
                        || predicate(lastValue!!, t)

        /**
         * Disposing this wrapper also disposes the downstream subscriber.
         */
        override fun onDispose() {
            super.onDispose()
            parent.dispose()
        }

    }

}
