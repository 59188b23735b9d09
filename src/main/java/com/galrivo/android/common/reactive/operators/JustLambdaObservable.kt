/*
 * Calls getItem on the subscribing thread, emits its result once and completes. A Throwable from
 * getItem, or from the downstream onNext or onComplete, is passed to onError instead.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

internal class JustLambdaObservable<T>(private val getItem: () -> T) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        try {
            subscriber.onNext(getItem.invoke())
            subscriber.onComplete()
        } catch (e: Throwable) {
            subscriber.onError(e)
        }
        return subscriber
    }
}
