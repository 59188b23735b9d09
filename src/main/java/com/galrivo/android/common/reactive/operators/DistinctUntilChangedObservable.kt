/*
 * Builds a new DistinctUntilObservable for each subscription, with a predicate that is true when
 * the previous and current items differ by equals, and subscribes the caller to it.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

/**
 * Drops items equal to the item passed before them.
 */
internal class DistinctUntilChangedObservable<T>(val parent: Observable<T>) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
            DistinctUntilObservable<T>({ previous, current -> previous != current }, parent).subscribe(subscriber)
}
