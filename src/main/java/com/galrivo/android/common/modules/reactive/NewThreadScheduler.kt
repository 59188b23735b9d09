/*
 * Moves subscriber events onto Android HandlerThreads. Every create gives a worker with a new
 * thread, so each subscription gets its own thread.
 */
package com.galrivo.android.common.modules.reactive

import android.os.Handler
import android.os.HandlerThread
import com.galrivo.android.common.reactive.Scheduler
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.Worker

/**
 * Each worker delivers its subscriber's events on a thread of its own, with the given priority
 * (Process.THREAD_PRIORITY_* values; null keeps the default).
 */
internal class NewThreadScheduler(private val priority: Int?) : Scheduler {
    override fun <T> create(parent: Subscriber<in T>): Worker<T> = NewThreadWorker(parent, priority)

    internal class NewThreadWorker<T>(parent: Subscriber<in T>, priority: Int?) : Worker<T> {
        // The cast is unchecked and erased at runtime; the worker only passes on T values it was
        // given.
        @Suppress("UNCHECKED_CAST")
        val parent = parent as Subscriber<T>
        // These are the what codes of the posted messages, telling items, errors and completion
        // apart.
        val MESSAGE_ITEM = 0
        val MESSAGE_ERROR = 1
        val MESSAGE_COMPLETE = 2

        private val thread = priority?.let { HandlerThread("galrivo-worker", it) } ?: HandlerThread("galrivo-worker")

        // thread.looper is null until the thread has started, so start must run before the first
        // event creates this handler.
        override val handler: Handler by lazy { Handler(thread.looper, NewThreadWorkerCallback(this)) }

        override fun start() {
            thread.start()
        }

        override fun onNext(t: T) = handler.obtainMessage(MESSAGE_ITEM, t).sendToTarget()

        override fun onError(t: Throwable) = handler.obtainMessage(MESSAGE_ERROR, t).sendToTarget()

        override fun onComplete() = handler.obtainMessage(MESSAGE_COMPLETE).sendToTarget()

        // quitSafely still delivers events already posted, then stops the thread; events sent
        // after that are not delivered.
        override fun quitIfAlive() {
            if (thread.isAlive) thread.quitSafely()
        }
    }
}
