/*
 * Supplies workers that move a subscriber's onNext, onError and onComplete calls onto the Android
 * main thread. Each worker wraps every event in a Message and sends it to a MainThreadHandler
 * bound to the main looper, which then calls the subscriber there.
 */
package com.galrivo.android.common.modules.reactive

import android.os.Handler
import android.os.Looper
import com.galrivo.android.common.reactive.Scheduler
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.Worker

internal class MainThreadScheduler : Scheduler {
    override fun <T> create(parent: Subscriber<in T>): Worker<T> = MainThreadWorker(parent)

    internal class MainThreadWorker<T>(parent: Subscriber<in T>) : Worker<T> {
        // Unchecked cast so the handler can pass values typed T back to a subscriber declared with
        // in T.
        val parent = parent as Subscriber<T>
        val MESSAGE_ERROR = 1
        val MESSAGE_COMPLETE = 2
        var MESSAGE_ITEM = 0
        // Kotlin's default lazy is synchronized, so first events sent from several threads still
        // share one handler.
        private val handlerLazy: Lazy<Handler> = lazy {
            MainThreadHandler<T>(this, Looper.getMainLooper())
        }

        // Nothing to start or stop here, because the main looper is already running and is never
        // quit by this worker.
        override fun start() {
            // no-op
        }

        override fun onNext(t: T) {
            val message = handler.obtainMessage(MESSAGE_ITEM, t)
            message?.sendToTarget()
        }

        override fun onError(t: Throwable) {
            val message = handler.obtainMessage(MESSAGE_ERROR, t)
            message?.sendToTarget()
        }

        override fun onComplete() {
            val message = handler.obtainMessage(MESSAGE_COMPLETE)
            message?.sendToTarget()
        }

        override val handler: Handler
            get() {
                return handlerLazy.value
            }

        override fun quitIfAlive() {
            // no-op
        }
    }
}
