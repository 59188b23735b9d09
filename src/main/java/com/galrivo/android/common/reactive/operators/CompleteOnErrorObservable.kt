/*
 * Subscribes the given subscriber to the parent through a forwarding subscriber that changes only
 * how errors are handled.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

/**
 * Ends the stream with onComplete where the parent fails.
 */
internal class CompleteOnErrorObservable<T>(val parent: Observable<T>) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, T>(subscriber) {
                // The throwable is dropped here, so downstream cannot tell a failure from a normal
                // end.
                override fun onError(t: Throwable) = parent.onComplete()
            })
}
