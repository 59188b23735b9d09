/*
 * Moves delivery of every upstream signal onto a given Executor. ExecutorSubscriber sits between
 * the parent and the downstream subscriber and wraps each onNext, onError and onComplete in a
 * task. Signals reach downstream in upstream order only if the executor runs tasks in the order
 * they were submitted.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

import java.util.concurrent.Executor

internal class ObserveOnExecutorObservable<T>(
    val taskExecutor: Executor,
    val parent: Observable<T>
) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val subject = ExecutorSubscriber(taskExecutor, subscriber)
        subscriber.add(subject)
        return parent.subscribe(subject)
    }

    private class ExecutorSubscriber<T>(
            val taskExecutor: Executor,
        parent: Subscriber<in T>
    ) : AtomicSubscriber<T>() {

        @Suppress("UNCHECKED_CAST")
        val parent = parent as Subscriber<T>

        override fun onNext(t: T) {
            // Disposal is checked both before posting and inside the task. A signal that is
            // already queued when the chain is disposed is therefore dropped when the executor
            // runs it.
            if (!isDisposed()) {
                taskExecutor.execute {
                    if (!isDisposed()) {
                        parent.onNext(t)
                    }
                }
            }
        }

        override fun onError(t: Throwable) {
            if (!isDisposed()) {
                taskExecutor.execute {
                    if (!isDisposed()) {
                        parent.onError(t)
                    }
                }
            }

        }

        override fun onComplete() {
            if (!isDisposed()) {
                taskExecutor.execute {
                    if (!isDisposed()) {
                        parent.onComplete()
                    }
                }
            }
        }

        /**
         * Disposing this wrapper also disposes the downstream subscriber, so tasks still queued
         * skip their signal.
         */
        override fun onDispose() {
            super.onDispose()
            parent.dispose()
        }
    }
}
