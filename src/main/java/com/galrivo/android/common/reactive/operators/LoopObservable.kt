/*
 * Runs a function over and over on a dedicated thread and emits each result until the stream is
 * disposed. The work starts as soon as subscribe builds NewThreadSubscriber. Disposal disposes the
 * downstream subscriber and interrupts the worker thread.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

internal class LoopObservable<T>(val function: () -> T) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val output = NewThreadSubscriber(function, subscriber)

        return output.also {
            subscriber.add(it)
        }
    }

    private class NewThreadSubscriber<T>(
            val function: () -> T,
            parent: Subscriber<in T>
    ) : AtomicSubscriber<T>() {

        @Suppress("UNCHECKED_CAST")
        val parent = parent as Subscriber<T>
        /**
         * Loops until disposed. An InterruptedException from function, such as one raised by the
         * interrupt in onDispose, ends the loop. onComplete is forwarded in both cases.
         */
        val workerThread = Thread {
            try {
                while (!isDisposed()) {
                    onNext(function.invoke())
                }
            } catch (e: InterruptedException) {

            }
            onComplete()
        }

        /**
         * The thread starts during construction, before subscribe adds this subscriber to the
         * downstream one, so items can arrive before that registration.
         */
        init {
            workerThread.start()
        }

        override fun onDispose() {
            super.onDispose()
            parent.dispose()
            workerThread.interrupt()
        }

        override fun onNext(t: T) = parent.onNext(t)

        override fun onError(t: Throwable) = parent.onError(t)

        override fun onComplete() = parent.onComplete()
    }
}
