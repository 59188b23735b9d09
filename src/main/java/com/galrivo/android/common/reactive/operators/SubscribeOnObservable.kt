/*
 * Moves the parent's subscribe call onto the given executor, so the caller gets the subscriber
 * back at once, without waiting for the parent to be subscribed.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import java.util.concurrent.Executor

/**
 * It executes parent's [Observable.subscribe] in given [taskExecutor]
 */
class SubscribeOnObservable<T>(private val taskExecutor: Executor, val parent: Observable<T>) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        if (!subscriber.isDisposed()) {
            taskExecutor.execute {
                // Checked again when the task runs, so a dispose between queueing and execution
                // skips subscribing to the parent.
                if (!subscriber.isDisposed()) {
                    parent.subscribe(subscriber)
                }
            }
        }

        return subscriber
    }
}
