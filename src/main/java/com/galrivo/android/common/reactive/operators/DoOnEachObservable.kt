/*
 * Wraps each of the three upstream events so that the same no-argument action runs just before
 * that event is forwarded downstream; disposal keeps the default behaviour.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

/**
 * Runs the action before every item, error and completion.
 */
internal class DoOnEachObservable<T>(private val action: () -> Unit, val parent: Observable<T>) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, T>(subscriber) {
                override fun onNext(t: T) {
                    // The action gets no argument, so it cannot tell which of the three events
                    // triggered it.
                    action()
                    parent.onNext(t)
                }

                override fun onError(t: Throwable) {
                    action()
                    parent.onError(t)
                }

                override fun onComplete() {
                    action()
                    parent.onComplete()
                }
            })
}
