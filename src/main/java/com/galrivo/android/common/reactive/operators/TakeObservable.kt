/*
 * Buffers items under a lock and emits exactly one list, either when the buffer reaches amount or
 * when upstream completes first; done makes sure only one of those two paths emits.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

/**
 * Collects up to amount items and emits them as one list, then completes and stops the parent;
 * a parent that completes sooner gives the items it had.
 */
internal class TakeObservable<T>(private val amount: Long, val parent: Observable<T>) : Observable<List<T>>() {
    override fun subscribe(subscriber: Subscriber<in List<T>>): Disposable =
            subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, List<T>>(subscriber) {
                private val items = mutableListOf<T>()
                private var done = false

                override fun onNext(t: T) {
                    val taken = synchronized(items) {
                        // This returns from onNext itself, because synchronized is inline, and the
                        // lock is released on the way out.
                        if (done) return
                        items.add(t)
                        // With amount 3, items a and b return here; c brings the size to 3, so the
                        // list of a, b and c is emitted, followed by completion and disposal. An
                        // amount of 0 or less emits after the first item.
                        if (items.size < amount) return
                        done = true
                        items.toList()
                    }
                    parent.onNext(taken)
                    parent.onComplete()
                    dispose()
                }

                override fun onComplete() {
                    val taken = synchronized(items) {
                        if (done) return
                        done = true
                        items.toList()
                    }
                    parent.onNext(taken)
                    parent.onComplete()
                }
            })
}
