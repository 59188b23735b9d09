/*
 * Wraps each item in Notification.OnNext; an error becomes an OnError item followed by completion,
 * so downstream never receives onError from this operator.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

import com.galrivo.android.common.reactive.Notification

/**
 * Emits items and the error as notifications; an error is followed by completion.
 */
internal class MaterializeObservable<T>(val parent: Observable<T>) : Observable<Notification<T>>() {
    override fun subscribe(subscriber: Subscriber<in Notification<T>>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, Notification<T>>(subscriber) {
                override fun onNext(t: T) = parent.onNext(Notification.OnNext(t))

                override fun onError(t: Throwable) {
                    parent.onNext(Notification.OnError(t))
                    // The stream still ends after an error, as an ordinary completion. Upstream
                    // completion passes through unchanged, with no notification of its own.
                    parent.onComplete()
                }
            })
}
