/*
 * Lets the parent's elements reach the subscriber until untilObservable completes or fails, which
 * ends the subscriber with the same signal and disposes it.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

class TakeUntilObservable<T>(private val untilObservable: Observable<*>, val parent: Observable<T>) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val completeParentSubscriber = CompleteParentSubscriber<Any?>(subscriber)
        subscriber.add(completeParentSubscriber)
        // The until side is subscribed before the parent, so if it terminates synchronously the
        // subscriber is already ended before the parent is subscribed.
        untilObservable.subscribe(completeParentSubscriber)

        return parent.subscribe(subscriber)
    }

    private class CompleteParentSubscriber<T>(val parent: Subscriber<*>) : AtomicSubscriber<T>() {

        /**
         * Elements from untilObservable are ignored; only its termination ends the downstream.
         */
        override fun onNext(t: T) { }

        override fun onError(t: Throwable) {
            parent.onError(t)
            dispose()
        }

        override fun onComplete() {
            parent.onComplete()
            dispose()
        }

        /**
         * Disposing this helper also disposes the downstream subscriber, and it is disposed right
         * after forwarding a terminal event.
         */
        override fun onDispose() {
            super.onDispose()

            parent.dispose()
        }
    }
}
