/*
 * Subscriber whose getters block the calling thread until the stream delivers what they ask for.
 * onNext records the first and the latest item and releases one permit. onComplete and onError are
 * guarded so only one terminal event counts. That event records its outcome and releases a permit
 * on all three semaphores, so every waiting getter wakes.
 */
package com.galrivo.android.common.reactive.subscribers

import java.util.concurrent.Semaphore

class BlockingSubscriber<T> : AtomicSubscriber<T>() {

    private var firstItem: T? = null
    private var lastItem: T? = null
    private var errorValue: Throwable? = null
    private var completed: Boolean = false

    private val onNextSemaphore: Semaphore = Semaphore(0)
    private val onErrorSemaphore: Semaphore = Semaphore(0)
    private val onCompleteSemaphore: Semaphore = Semaphore(0)

    override fun onNext(t: T) {
        // A later item never replaces the first one, but a null item leaves the slot open for the
        // next item.
        if (firstItem == null) {
            firstItem = t
        }

        lastItem = t

        onNextSemaphore.release()
    }

    override fun onComplete() {
        if (compareAndDispose()) {
            completed = true

            onCompleteSemaphore.release()
            // The error and next semaphores are released too, so error and first return instead of
            // blocking forever; after completion, error then throws IllegalStateException.
            onErrorSemaphore.release()
            onNextSemaphore.release()
        }
    }

    override fun onError(t: Throwable) {
        if (compareAndDispose()) {
            errorValue = t

            onErrorSemaphore.release()
            onCompleteSemaphore.release()
            onNextSemaphore.release()
        }
    }

    private fun waitForNext() {
        onNextSemaphore.acquire()
    }

    private fun waitForError() {
        onErrorSemaphore.acquire()
    }

    private fun waitForComplete() {
        onCompleteSemaphore.acquire()
    }

    val first: T
        get() {
            // Waits for one permit, so after a completion with no items this falls through to the
            // No values received exception.
            waitForNext()

            val first = firstItem
            val error = errorValue

            when {
                first != null -> return first
                error != null -> throw error
                else -> throw IllegalStateException("No values received")
            }
        }

    val last: T
        get() {
            waitForComplete()

            val last = lastItem
            val error = errorValue

            when {
                last != null -> return last
                error != null -> throw error
                else -> throw IllegalStateException("No values received")
            }
        }

    val error: Throwable
        get() {
            waitForError()

            val error = errorValue

            when (error) {
                null -> throw IllegalStateException("No error received")
                else -> return error
            }
        }
}
