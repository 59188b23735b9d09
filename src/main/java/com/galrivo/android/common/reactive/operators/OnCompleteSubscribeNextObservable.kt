/*
 * Waits for the first observable to finish, ignoring its items, and then subscribes the downstream
 * subscriber directly to the second observable. An error from the first is forwarded instead and
 * ends the chain. In both cases the wrapper disposes itself afterwards, and nothing is handed on
 * once the downstream subscriber is disposed.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

internal class OnCompleteSubscribeNextObservable<P, N>(
    private val previousObservable: Observable<P>,
    private val nextObservable: Observable<N>
) : Observable<N>() {

    override fun subscribe(subscriber: Subscriber<in N>): Disposable {
        val subject = SubscribeOnCompleteSubscriber<P, N>(nextObservable, subscriber)
        subscriber.add(subject)
        return previousObservable.subscribe(subject)
    }

    private class SubscribeOnCompleteSubscriber<P, N>(
        val nextObservable: Observable<N>,
        subscriber: Subscriber<in N>
    ) : AtomicSubscriber<P>() {

        @Suppress("UNCHECKED_CAST")
        val subscriber = subscriber as Subscriber<N>

        /**
         * Items from the first observable are discarded.
         */
        override fun onNext(t: P) {}

        override fun onComplete() {
            if (!subscriber.isDisposed()) {
                // The downstream subscriber goes to nextObservable unwrapped, so the second
                // stream's signals bypass this wrapper entirely.
                nextObservable.subscribe(subscriber)
            }
            // Disposed after the hand-over, whether or not the second observable was subscribed.
            dispose()
        }

        override fun onError(t: Throwable) {
            if (!subscriber.isDisposed()) {
                subscriber.onError(t)
            }
            dispose()
        }
    }
}
