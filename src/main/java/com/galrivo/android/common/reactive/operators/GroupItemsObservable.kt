/*
 * Buffers every upstream item and, on completion, sends one copy of the whole list before
 * completing; an error passes straight through and the buffer is never sent.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

/**
 * Collects every item and emits them as one list when the parent completes.
 */
internal class GroupItemsObservable<T>(val parent: Observable<T>) : Observable<List<T>>() {
    override fun subscribe(subscriber: Subscriber<in List<T>>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, List<T>>(subscriber) {
                private val items = mutableListOf<T>()

                override fun onNext(t: T) {
                    // The lock keeps items arriving on different threads from corrupting the list.
                    synchronized(items) { items.add(t) }
                }

                override fun onComplete() {
                    // An upstream that completes with no items yields one empty list.
                    parent.onNext(synchronized(items) { items.toList() })
                    parent.onComplete()
                }
            })
}
