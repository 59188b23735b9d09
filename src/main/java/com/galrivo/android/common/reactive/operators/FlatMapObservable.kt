/*
 * Maps each upstream item to an inner observable and merges the items of all inner observables
 * into one downstream stream. FlatMapSubscriber receives the upstream signals and subscribes one
 * ChildSubscriber per item. Each child forwards its items and errors straight downstream, and
 * disposes itself when its inner stream completes. Downstream completes only after upstream has
 * completed and no children are pending. Disposing the flat map subscriber disposes every pending
 * child.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class FlatMapObservable<P, N>(
        private val previousObservable: Observable<P>,
        private val nextObservableFunction: (P) -> Observable<N>
) : Observable<N>() {

    override fun subscribe(subscriber: Subscriber<in N>): Disposable {
        val subject = FlatMapSubscriber(nextObservableFunction, subscriber)
        subscriber.add(subject)
        return previousObservable.subscribe(subject)
    }

    private class FlatMapSubscriber<P, N>(
            val nextObservableFunction: (P) -> Observable<N>,
            subscriber: Subscriber<in N>
    ) : AtomicSubscriber<P>() {

        @Suppress("UNCHECKED_CAST")
        val subscriber = subscriber as Subscriber<N>

        /**
         * Children still running. This is a concurrent set because children add and remove
         * themselves from whatever thread their inner observables signal on.
         */
        private val pendingSubscriptions = Collections.newSetFromMap(ConcurrentHashMap<Subscriber<N>, Boolean>())
        private val hasCompleted = AtomicBoolean(false)

        override fun onNext(t: P) {
            // No inner observable is created once the downstream subscriber is disposed.
            if (!subscriber.isDisposed()) {
                val childSubscriber = ChildSubscriber<N, P>(subscriber, this)
                pendingSubscriptions.add(childSubscriber)
                nextObservableFunction.invoke(t).subscribe(childSubscriber)
            }
        }

        override fun onComplete() {
            hasCompleted.set(true)
            if (canComplete()) {
                subscriber.onComplete()
            }
        }

        override fun onError(t: Throwable) = subscriber.onError(t)

        /**
         * Called from each child's onDispose. Example: upstream emits two items and then
         * completes, so hasCompleted is true with two children pending. Removing the first child
         * leaves one and does nothing. Removing the second leaves zero and completes downstream.
         */
        fun onChildDisposed(subscriber: Subscriber<in N>) {
            // Once this subscriber is disposed, the children disposed by onDispose below return
            // here without being removed and without triggering completion.
            if (isDisposed()) {
                return
            }

            pendingSubscriptions.remove(subscriber)
            if (canComplete()) {
                onComplete()
            }
        }

        override fun onDispose() {
            super.onDispose()
            pendingSubscriptions.forEach { it.dispose() }
        }

        private fun canComplete() = pendingSubscriptions.size == 0 && hasCompleted.get()
    }

    private class ChildSubscriber<T, P>(
        parent: Subscriber<in T>,
        flatMapSubscriber: FlatMapSubscriber<in P, T>
    ) : AtomicSubscriber<T>() {

        @Suppress("UNCHECKED_CAST")
        val parent = parent as Subscriber<T>
        @Suppress("UNCHECKED_CAST")
        val flatMapSubscriber = flatMapSubscriber as FlatMapSubscriber<P, T>

        override fun onNext(t: T) = parent.onNext(t)

        override fun onError(t: Throwable) = parent.onError(t)

        /**
         * Completion of one inner stream is not forwarded downstream. Disposing the child instead
         * removes it from the pending set.
         */
        override fun onComplete() = this.dispose()

        override fun onDispose() {
            super.onDispose()
            flatMapSubscriber.onChildDisposed(this)
        }
    }
}
