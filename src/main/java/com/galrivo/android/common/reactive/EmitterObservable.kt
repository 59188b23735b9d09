/*
 * Builds an Observable from a producer callback: each subscribe wraps the subscriber in an
 * emitter, runs the callback with it, and forwards events until that emitter is disposed.
 */
package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

class EmitterObservable<T>(
    private val onSubscribe: (Emitter<in T>) -> Unit
) : Observable<T>() {
    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val emitterSubscriber = EmitterSubscriber(subscriber)
        subscriber.add(emitterSubscriber)

        try {
            onSubscribe(emitterSubscriber)
        } catch (t: Throwable) {
            // A throw from the producer is delivered downstream as an error, unless the emitter is
            // already disposed.
            emitterSubscriber.onError(t)
        }

        return emitterSubscriber
    }

    private class EmitterSubscriber<T>(val parent: Subscriber<in T>) : AtomicSubscriber<T>(), Emitter<T> {

        private var cancelableAction: (() -> Unit)? = null

        override fun setCancellable(action: () -> Unit) {
            // A later call replaces any earlier action, so only the last one runs on dispose.
            cancelableAction = action
        }

        override fun onNext(t: T) {
            if (!isDisposed()) {
                parent.onNext(t)
            }
        }

        override fun onError(t: Throwable) {
            if (!isDisposed()) {
                parent.onError(t)
            }
        }

        override fun onComplete() {
            if (!isDisposed()) {
                parent.onComplete()
            }
        }

        override fun onDispose() {
            super.onDispose()
            // Runs the producer's cleanup first, then disposes the downstream subscriber.
            cancelableAction?.invoke()
            parent.dispose()
        }
    }
}
