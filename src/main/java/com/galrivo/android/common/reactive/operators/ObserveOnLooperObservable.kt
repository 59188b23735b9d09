/*
 * Creates and starts one scheduler worker for each subscription, reports the worker's handler
 * through onHandlerChanged, then routes every upstream event to the worker instead of straight
 * downstream.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

import android.os.Handler
import com.galrivo.android.common.reactive.Scheduler

/**
 * Delivers every event through a worker of the scheduler, on the worker handler's thread.
 */
internal class ObserveOnLooperObservable<T>(
        private val scheduler: Scheduler,
        private val onHandlerChanged: (Handler) -> Unit,
        val parent: Observable<T>
) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val worker = scheduler.create(subscriber)
        // Started before subscribing upstream, so the worker is already running before any event
        // can reach it.
        worker.start()
        onHandlerChanged(worker.handler)
        return subscribeThrough(parent, subscriber, object : ForwardingSubscriber<T, T>(subscriber) {
            override fun onNext(t: T) = worker.onNext(t)

            override fun onError(t: Throwable) = worker.onError(t)

            override fun onComplete() = worker.onComplete()

            override fun onDispose() {
                // The worker is stopped only after the default disposal has disposed downstream.
                super.onDispose()
                worker.quitIfAlive()
            }
        })
    }
}
