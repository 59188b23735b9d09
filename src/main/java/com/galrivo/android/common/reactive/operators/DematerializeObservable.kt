/*
 * Unwraps Notification values: OnNext becomes a plain item and OnError becomes an error
 * downstream, while completion and disposal pass through unchanged.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

import com.galrivo.android.common.reactive.Notification

/**
 * Turns notifications back into items and errors.
 */
internal class DematerializeObservable<T>(val parent: Observable<Notification<T>>) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<Notification<T>, T>(subscriber) {
                // Inside this object parent is the downstream subscriber; because the when is an
                // expression, it must cover every Notification case for this to compile.
                override fun onNext(t: Notification<T>) = when (t) {
                    is Notification.OnNext -> parent.onNext(t.value)
                    is Notification.OnError -> parent.onError(t.throwable)
                }
            })
}
