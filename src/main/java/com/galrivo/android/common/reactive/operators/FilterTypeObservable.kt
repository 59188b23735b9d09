/*
 * Passes on only those upstream items that are instances of a given class, typed as that class.
 * subscribe wraps the downstream subscriber in a FilterTypeSubscriber, registers the wrapper with
 * it through add, then subscribes the wrapper to the parent. Errors and completion pass through
 * unchanged, and disposing the wrapper also disposes the downstream subscriber.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

internal class FilterTypeObservable<T, N>(
    val type: Class<N>,
    val parent: Observable<T>) : Observable<N>() {

    override fun subscribe(subscriber: Subscriber<in N>): Disposable {
        val subject = FilterTypeSubscriber<T, N>(type, subscriber)
        subscriber.add(subject)
        return parent.subscribe(subject)
    }

    private class FilterTypeSubscriber<T, N>(
        val type: Class<N>,
        parent: Subscriber<in N>
    ) : AtomicSubscriber<T>() {

        @Suppress("UNCHECKED_CAST")
        val parent = parent as Subscriber<N>

        /**
         * Items that fail the cast are dropped with no signal. So are null items, since Class.cast
         * returns null for them. With type String, an item 5 becomes null here and is skipped.
         */
        override fun onNext(t: T) = cast(t)?.let { parent.onNext(it) } ?: Unit

        override fun onError(t: Throwable) = parent.onError(t)

        override fun onComplete() = parent.onComplete()

        override fun onDispose() {
            super.onDispose()
            parent.dispose()
        }

        /**
         * The item is checked against the class, since N itself is erased at runtime.
         */
        private fun cast(item: T): N? = try {
            type.cast(item)
        } catch (e: ClassCastException) {
            null
        }
    }
}
