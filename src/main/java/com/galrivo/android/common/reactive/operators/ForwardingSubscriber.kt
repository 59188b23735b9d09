/*
 * Base subscriber for operators, plus the helper that places it between an upstream source and the
 * downstream subscriber.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

/**
 * Passes every event on to the downstream subscriber and disposes it when disposed; operators
 * override only the events they change.
 */
internal open class ForwardingSubscriber<T, R>(parent: Subscriber<in R>) : AtomicSubscriber<T>() {

    /**
     * Casting away the in-projection lets subclasses pass R values; in subclasses, parent means
     * this downstream subscriber.
     */
    @Suppress("UNCHECKED_CAST")
    val parent = parent as Subscriber<R>

    /**
     * Passing the item through as is assumes T is R; operators that change the type override this.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onNext(t: T) = parent.onNext(t as R)

    override fun onError(t: Throwable) = parent.onError(t)

    override fun onComplete() = parent.onComplete()

    override fun onDispose() {
        super.onDispose()
        parent.dispose()
    }
}

/**
 * Subscribes [subscriber] to [source] through the given forwarding subscriber.
 */
internal fun <T, R> subscribeThrough(source: Observable<T>, subscriber: Subscriber<in R>, through: ForwardingSubscriber<T, R>): Disposable {
    // Registered first, so the link exists even if the source emits during subscribe.
    subscriber.add(through)
    return source.subscribe(through)
}
