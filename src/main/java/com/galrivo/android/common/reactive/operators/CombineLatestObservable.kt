/*
 * Combines two observables. Once both have produced a value, each new value from either side is
 * paired with the other side's latest value and mapped to one downstream item. Each subscribe call
 * builds two CombineLatestSubscriber instances that share local latest-value variables, a
 * completion counter and the observable itself as a lock. Downstream completes only after both
 * sources complete, while an error from either source passes straight through.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber
import java.util.concurrent.atomic.AtomicInteger

class CombineLatestObservable<F, S, R>(
        val first: Observable<F>,
        val second: Observable<S>,
        private val mapFunction: (F, S) -> R
) : Observable<R>() {

    override fun subscribe(subscriber: Subscriber<in R>): Disposable {
        // The latest values are local to each subscribe call, so subscriptions do not share them.
        var fLast: F? = null
        var sLast: S? = null

        // One count per source, so the second onComplete brings it to 0 and completes the parent.
        val completeCounter = AtomicInteger(2)

        val firstSubscriber = CombineLatestSubscriber<F, S, R>(
                this,
                completeCounter,
                subscriber,
                { fLast = it },
                { sLast },
                { f, s -> mapFunction(f, s) }
        )

        // The roles are swapped for the second source, and the lambda restores the argument order
        // so mapFunction always receives (F, S).
        val secondSubscriber = CombineLatestSubscriber<S, F, R>(
                this,
                completeCounter,
                subscriber,
                { sLast = it },
                { fLast },
                { s, f -> mapFunction(f, s) }
        )

        subscriber.add(firstSubscriber, secondSubscriber)

        first.subscribe(firstSubscriber)
        second.subscribe(secondSubscriber)

        // Returns the downstream subscriber itself rather than either upstream subscription.
        return subscriber
    }

    private class CombineLatestSubscriber<A, B, R>(
            val lock: Any,
            val completeCounter: AtomicInteger,
            val parent: Subscriber<in R>,
            val updateValue: (A) -> Unit,
            val takeAnother: () -> B?,
            val mapFunction: (A, B) -> R
    ) : AtomicSubscriber<A>() {

        override fun onNext(t: A) {
            // The lock is the CombineLatestObservable, so updates from every subscription to it
            // are serialized, not only the two sides of this one.
            synchronized(lock) {
                updateValue(t)
                // A side whose latest value is still null counts as having none. Example: first
                // emits 1 (nothing sent), second emits "a" → map(1, "a"), then first emits 2 →
                // map(2, "a").
                takeAnother()?.let {
                    parent.onNext(mapFunction(t, it))
                }
            }
        }

        override fun onError(t: Throwable) = parent.onError(t)

        override fun onComplete() {
            if (completeCounter.decrementAndGet() == 0) {
                parent.onComplete()
            }
        }

    }

}
