/*
 * Applies the map function to each item and forwards the result, which changes the downstream type
 * from T to N.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

/**
 * A throw from the map function reaches onError.
 */
internal class MapObservable<T, N>(private val mapFunction: (T) -> N, val parent: Observable<T>) : Observable<N>() {
    override fun subscribe(subscriber: Subscriber<in N>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, N>(subscriber) {
                override fun onNext(t: T) {
                    // Computing mapped before forwarding means only throws from mapFunction are
                    // caught, not throws from downstream onNext.
                    val mapped = try {
                        mapFunction(t)
                    } catch (e: Throwable) {
                        parent.onError(e)
                        // Skips forwarding, so the failed item produces only the error.
                        return
                    }
                    parent.onNext(mapped)
                }
            })
}
