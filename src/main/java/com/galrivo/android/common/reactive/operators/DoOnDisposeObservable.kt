/*
 * Runs a side action when this subscription's forwarding subscriber is disposed, ahead of the
 * default disposal that also disposes downstream.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

internal class DoOnDisposeObservable<T>(private val action: () -> Unit, val parent: Observable<T>) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, T>(subscriber) {
                override fun onDispose() {
                    // Called before super.onDispose, so the action runs while downstream is not
                    // yet disposed.
                    action()
                    super.onDispose()
                }
            })
}
