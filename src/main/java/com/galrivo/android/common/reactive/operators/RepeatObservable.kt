/*
 * Calls takeElement repeatedly and emits each result, all on the subscribing thread, so subscribe
 * blocks until the loop ends. An optional delay is slept before the first element when
 * delayOnStart is set and after every element, and the predicate, given the zero-based iteration
 * count, decides whether another element is taken.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import java.util.concurrent.TimeUnit

class RepeatObservable<T>(
    private val takeElement: () -> T,
    private val predicate: ((Long) -> Boolean)? = null,
    private val delay: Long? = null,
    private val delayUnit: TimeUnit? = null,
    private val delayOnStart: Boolean = true
) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        if (delayOnStart) {
            waitIfNecessary()
        }

        var iteration = 0L

        // With no predicate the loop runs until the subscriber is disposed; with { it < 3 } it
        // emits for iterations 0, 1 and 2, then stops.
        while (!subscriber.isDisposed() && checkPredicate(iteration)) {
            subscriber.onNext(takeElement())

            waitIfNecessary()

            iteration++
        }

        // Reached whether the loop ended by the predicate or by disposal.
        subscriber.onComplete()

        return subscriber
    }

    private fun waitIfNecessary() {
        // Sleeps only when both delay and delayUnit are set.
        delay?.let { d ->
            delayUnit?.let {
                Thread.sleep(delayUnit.toMillis(d))
            }
        }
    }

    private fun checkPredicate(iteration: Long): Boolean {
        return predicate?.invoke(iteration) ?: true
    }
}
