/*
 * Flattens an upstream stream of Iterable batches into a stream of their single elements, and
 * passes error and completion through unchanged. subscribe wraps the downstream subscriber in an
 * inner subscriber, links the two for disposal, and only then subscribes that wrapper upstream.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

class UngroupItemsObservable<N, T : Iterable<N>>(val previous: Observable<T>) : Observable<N>() {

    override fun subscribe(subscriber: Subscriber<in N>): Disposable {
        val subscription = UngroupSubscription<N, T>(subscriber)
        // Registered before subscribing upstream so that disposing the downstream also disposes
        // the wrapper.
        subscriber.add(subscription)
        return this.previous.subscribe(subscription)
    }

    private class UngroupSubscription<N, T : Iterable<N>>(
            subscriber: Subscriber<in N>
    ) : AtomicSubscriber<T>() {

        val subscriber = subscriber as Subscriber<N>

        override fun onNext(t: T) {
            // Elements go out in iteration order, and an empty batch emits nothing.
            t.forEach {
                subscriber.onNext(it)
            }
        }

        override fun onError(t: Throwable) {
            subscriber.onError(t)
        }

        override fun onComplete() {
            subscriber.onComplete()
        }

        override fun onDispose() {
            super.onDispose()
            subscriber.dispose()
        }
    }
}
