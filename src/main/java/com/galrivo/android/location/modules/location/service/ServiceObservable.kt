package com.galrivo.android.location.modules.location.service

import android.content.Context
import android.content.Intent

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

/**
 * Observable that starts the service upon subscription and stops the service
 * on the disposal of its subscription.
 */
internal class ServiceObservable(val context: Context, val serviceIntent: Intent) : Observable<Any>() {

    /**
     * Every subscribe call starts the service, even if it is already running; startService on a
     * running service just delivers another start command.
     */
    override fun subscribe(subscriber: Subscriber<in Any>): Disposable {
        // Always start a service upon subscription.
        context.startService(serviceIntent)

        val subscription = ServiceSubscription(context, serviceIntent)
        // Registering on the subscriber ties the service's lifetime to that subscription's
        // disposal.
        subscriber.add(subscription)
        return subscription
    }

    private class ServiceSubscription(val context: Context, val serviceIntent: Intent)
        : AtomicSubscriber<Any?>() {
        override fun onError(t: Throwable) {
            // No events for service observable.
        }

        override fun onComplete() {
            // No events for service observable.
        }

        override fun onNext(t: Any?) {
            // No events for service observable.
        }

        /** Stop the service when unsubscribing */
        override fun onDispose() {
            super.onDispose()
            // Stops the service outright, regardless of how many other subscriptions started it.
            context.stopService(serviceIntent)
        }
    }
}
