/*
 * Fails every subscriber synchronously inside subscribe with the same stored throwable, emitting
 * no items, and returns the subscriber as its Disposable.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

internal class ErrorObservable<T>(private val throwable: Throwable) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        subscriber.onError(throwable)
        return subscriber
    }
}
