/*
 * Emits each given element synchronously on the subscribing thread, then completes. It returns the
 * subscriber itself as the Disposable, and with no elements it signals only onComplete.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

internal class JustItemObservable<T>(vararg val elements: T) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        elements.forEach(subscriber::onNext)
        subscriber.onComplete()
        return subscriber
    }
}
