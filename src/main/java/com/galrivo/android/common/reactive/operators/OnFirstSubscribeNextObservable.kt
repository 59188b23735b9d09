package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subscribes to [previousObservable] and, when its first element arrives, subscribes the subscriber
 * to the [Observable] returned by [nextObservableFunction] for that element.
 */
class OnFirstSubscribeNextObservable<P, N>(
    val previousObservable: Observable<P>,
    val nextObservableFunction: (P) -> Observable<N>
) : Observable<N>() {

    /**
     * The downstream subscriber and the upstream subscription are linked so that disposing either
     * one also disposes the other.
     */
    override fun subscribe(subscriber: Subscriber<in N>): Disposable {
        val subscribeOnNext = SubscribeOnNextSubscriber(nextObservableFunction, subscriber)
        // This is registered before subscribing upstream, so disposing the downstream subscriber
        // before the first element arrives also tears down the upstream subscription.
        subscriber.add(subscribeOnNext)

        return previousObservable.subscribe(subscribeOnNext)
    }

    /**
     * Only the first element of the previous observable is used to pick the next observable.
     */
    private class SubscribeOnNextSubscriber<P, N>(
        val nextObservableFunction: (P) -> Observable<N>,
        subscriber: Subscriber<in N>
    ) : AtomicSubscriber<P>() {

        /**
         * The cast is needed because the next observable is subscribed with a Subscriber<N>;
         * narrowing from `in N` is sound for emission.
         */
        val subscriber = subscriber as Subscriber<N>

        private val canSubscribeToNext = AtomicBoolean(true)

        override fun onNext(t: P) {
            // compareAndSet makes only one onNext switch to the next observable, even when
            // elements race on different threads; later elements are dropped.
            if (canSubscribeToNext.compareAndSet(true, false)) {
                nextObservableFunction(t).subscribe(subscriber)
            }
        }

        override fun onError(t: Throwable) {
            subscriber.onError(t)
        }

        /**
         * Disposes the downstream subscriber as well
         */
        override fun onDispose() {
            super.onDispose()
            subscriber.dispose()
        }

        override fun onComplete() {
            // completion of the previous observable is ignored
        }
    }
}
