/*
 * Runs the action with the downstream subscriber, then subscribes that same subscriber directly to
 * the upstream, adding no forwarding layer.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

internal class DoOnSubscribeObservable<T>(private val action: (Subscriber<in T>) -> Unit, val parent: Observable<T>) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        action(subscriber)
        return parent.subscribe(subscriber)
    }
}
