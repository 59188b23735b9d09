/*
 * Completes every subscriber synchronously inside subscribe, emitting no items, and returns that
 * subscriber itself as the Disposable.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

internal class EmptyObservable<T> : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        subscriber.onComplete()
        return subscriber
    }
}
