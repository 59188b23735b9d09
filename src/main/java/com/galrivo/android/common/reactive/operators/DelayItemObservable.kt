/*
 * Delays and then emits one fixed item by delegating to DelayLambdaObservable.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

import java.util.concurrent.TimeUnit

/**
 * Waits on the subscribing thread, then emits the item and completes.
 */
internal class DelayItemObservable<T>(private val delay: Long, private val unit: TimeUnit, private val item: T) : Observable<T>() {
    /**
     * Each subscription builds a new delayed source, so every subscriber waits the full delay and
     * gets the same item.
     */
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
            DelayLambdaObservable(delay, unit) { item }.subscribe(subscriber)
}
