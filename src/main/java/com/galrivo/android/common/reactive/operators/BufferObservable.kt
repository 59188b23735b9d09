/*
 * Gathers items from an upstream observable into lists and passes each non-empty list downstream
 * on a periodic schedule. subscribe creates a BufferSubscription, attaches it to the downstream
 * subscriber and subscribes it upstream. The subscription's init then starts a repeating source on
 * the executor that swaps out the collected list. Adding items and swapping both hold the same
 * lock, so each item lands in exactly one emitted list. Disposing the subscription stops that
 * repeating source and disposes the downstream subscriber.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.CompositeDisposable
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber
import java.util.LinkedList
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class BufferObservable<T>(
        private val previous: Observable<T>,
        private val timespan: Long,
        private val timeUnit: TimeUnit,
        val executor: Executor = CommonFactory.instance.cachedExecutor
) : Observable<List<T>>() {

    override fun subscribe(subscriber: Subscriber<in List<T>>): Disposable {
        val subscription = BufferSubscription(subscriber, timespan, timeUnit, executor)

        subscriber.add(subscription)

        // Returns the upstream disposable, not the BufferSubscription itself.
        return previous.subscribe(subscription)
    }

    internal class BufferSubscription<T>(
            val parent: Subscriber<in List<T>>,
            timespan: Long,
            timeUnit: TimeUnit,
            executor: Executor
    ) : AtomicSubscriber<T>() {

        /**
         * The subscription is its own lock, shared by onNext and the list swap.
         */
        private val lock = this
        private var elements: MutableList<T> = LinkedList()
        private val compositeDisposable = CompositeDisposable()

        init {
            // The repeat condition goes false once the subscription is disposed. Example: items a
            // and b arriving between two swaps come out as one list [a, b], and an interval with
            // no items yields an empty list that the filter drops.
            Observable.repeat(
                    ::takeItemsAndPrepareNewList,
                    { !isDisposed() },
                    timespan,
                    timeUnit
            )
                    .filter { it.isNotEmpty() }
                    .subscribeOn(executor)
                    .subscribe(onNext = { parent.onNext(it) })
                    .addTo(compositeDisposable)
        }

        /**
         * Returns the current list and swaps in a new one, so a list once returned is never added
         * to; an empty list is dropped by the filter.
         */
        private fun takeItemsAndPrepareNewList(): List<T> = synchronized(lock) {
            elements.also {
                elements = LinkedList()
            }
        }

        override fun onNext(t: T) {
            // Items arriving after disposal are dropped rather than added to a list that is never
            // emitted.
            if (!isDisposed()) {
                synchronized(lock) {
                    elements.add(t)
                }
            }
        }

        override fun onError(t: Throwable) = parent.onError(t)

        override fun onComplete() = parent.onComplete()

        override fun onDispose() {
            super.onDispose()
            compositeDisposable.dispose()
            parent.dispose()
        }

    }

}
