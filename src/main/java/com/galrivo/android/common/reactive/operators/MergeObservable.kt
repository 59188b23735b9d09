/*
 * Interleaves the items of two observables into one stream. One MergeSubscriber is subscribed to
 * both sources and forwards every item and error as it comes. Downstream completes only after both
 * sources have completed. subscribe returns the merge subscriber rather than either source's
 * Disposable.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

import java.util.concurrent.atomic.AtomicInteger

internal class MergeObservable<T>(
    val parent: Observable<T>,
    val next: Observable<T>
) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val outSubject = MergeSubscriber(subscriber)
        subscriber.add(outSubject)

        parent.subscribe(outSubject)
        next.subscribe(outSubject)

        return outSubject
    }

    private class MergeSubscriber<T>(parent: Subscriber<in T>) : AtomicSubscriber<T>() {

        @Suppress("UNCHECKED_CAST")
        val parent = parent as Subscriber<T>
        /**
         * Counts the source completions still outstanding. The first onComplete takes it to 1 and
         * the second to 0, and only then does downstream complete.
         */
        private val completeCounter = AtomicInteger(2)

        override fun onNext(t: T) = parent.onNext(t)

        override fun onError(t: Throwable) = parent.onError(t)

        override fun onComplete() {
            if (completeCounter.decrementAndGet() == 0) {
                parent.onComplete()
            }
        }
    }
}
