/*
 * Turns the parent's events into Notification values so the downstream sees errors as ordinary
 * elements instead of terminal events. Subscribing wraps the downstream in an
 * AutoRetryingSubscriber, which is attached to the downstream and subscribed to the parent. On
 * each error it starts watching the shared network connection state, and when that state reports
 * Enabled it stops watching and subscribes itself to the parent again. Completion passes straight
 * through, and disposing the wrapper releases both the network watch and the downstream.
 */
package com.galrivo.android.common.reactive.operators

import android.content.Context
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.modules.broadcast.network.NetworkConnectionStateReceiver
import com.galrivo.android.common.reactive.Notification
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

/**
 * Observable which reports errors as notifications and resubscribes to the parent
 * once the network connection becomes enabled
 */
class RetryOnInternetConnectionObservable<T>(
    val context: Context,
    val parent: Observable<T>
) : Observable<Notification<T>>() {

    override fun subscribe(subscriber: Subscriber<in Notification<T>>): Disposable {
        val autoRetryingSubscriber = AutoRetryingSubscriber(
            context,
            parent,
            subscriber
        )
        subscriber.add(autoRetryingSubscriber)

        return parent.subscribe(autoRetryingSubscriber)
    }

    private class AutoRetryingSubscriber<T>(
        val context: Context,
        val observable: Observable<T>,
        parentSubscriber: Subscriber<in Notification<T>>
    ) : AtomicSubscriber<T>() {

        val parentSubscriber = parentSubscriber as Subscriber<Notification<T>>
        private val networkConnectionStateReceiver =
            CommonFactory.getInstance().networkConnectionStateReceiver

        private var networkSubscription: Disposable? = null

        /**
         * The same wrapper is subscribed again, so the downstream receives one continuous stream
         * of notifications across retries; nothing happens once it is disposed.
         */
        private fun resubscribe() {
            if (!isDisposed()) {
                observable.subscribe(this)
            }
        }

        override fun onNext(t: T) {
            parentSubscriber.onNext(Notification.OnNext(t))
        }

        override fun onError(t: Throwable) {
            // Each error replaces networkSubscription with a fresh watch on the connection state;
            // states other than Enabled are ignored.
            networkSubscription = networkConnectionStateReceiver.state()
                .subscribe {
                    if (it == NetworkConnectionStateReceiver.NetworkConnectionState.Enabled) {
                        // Stopping the watch first means later Enabled states do not trigger
                        // another resubscription for the same error.
                        networkSubscription?.dispose()
                        resubscribe()
                    }
                }
            // Delivered through onNext, so the downstream stays subscribed and keeps receiving
            // elements after a retry.
            parentSubscriber.onNext(Notification.OnError(t))
        }

        override fun onComplete() {
            parentSubscriber.onComplete()
        }

        /**
         * Releases a pending network watch, so no resubscription can follow a dispose.
         */
        override fun onDispose() {
            super.onDispose()
            networkSubscription?.dispose()
            parentSubscriber.dispose()
        }
    }
}
