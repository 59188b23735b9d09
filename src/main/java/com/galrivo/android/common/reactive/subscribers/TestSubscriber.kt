/*
 * Test subscriber whose getters wait up to a given number of milliseconds, DEFAULT_TIMEOUT when
 * omitted, and then throw IllegalStateException with a message describing what arrived instead.
 * onNext stores the first and the latest item and releases a permit. The first terminal event,
 * chosen by compareAndDispose, stores its outcome and releases all three event semaphores.
 * onDispose also releases its own semaphore.
 */
package com.galrivo.android.common.reactive.subscribers

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class TestSubscriber<T> : AtomicSubscriber<T>() {

    private var first: T? = null
    private var last: T? = null
    private var error: Throwable? = null
    private var completed: Boolean = false

    /**
     * Default for the timeout parameter of every getter.
     */
    val DEFAULT_TIMEOUT: Long = 3000

    private val onNextSemaphore: Semaphore = Semaphore(0)
    private val onErrorSemaphore: Semaphore = Semaphore(0)
    private val onCompleteSemaphore: Semaphore = Semaphore(0)
    private val onDisposeSemaphore: Semaphore = Semaphore(0)

    override fun onNext(t: T) {
        // Each onNext releases one permit, so getFirst returns without waiting as many times as
        // permits remain; for example, three items allow three immediate calls.
        if (first == null) {
            first = t
        }

        last = t

        onNextSemaphore.release()
    }

    override fun onComplete() {
        if (compareAndDispose()) {
            completed = true

            onCompleteSemaphore.release()
            onErrorSemaphore.release()
            onNextSemaphore.release()
        }
    }

    override fun onError(t: Throwable) {
        if (compareAndDispose()) {
            this.error = t

            onErrorSemaphore.release()
            onCompleteSemaphore.release()
            onNextSemaphore.release()
        }
    }

    override fun onDispose() {
        super.onDispose()
        // Runs after the children have been disposed inside compareAndDispose or dispose, so a
        // permit here means disposal has finished.
        onDisposeSemaphore.release()
    }

    private fun waitForNext(timeout: Long) {
        val result = onNextSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);

        // These branches are reached when a terminal event happened but its permit was already
        // taken by an earlier wait. For example, a second getFirst on a stream that errored
        // without items waits the full timeout and then throws here with the error as cause.
        if (!result) {
            val error = this.error
            when {
                error != null -> throw IllegalStateException("Waited for OnNext but OnError called", error)
                completed -> throw IllegalStateException("Waited for OnNext but OnComplete called")
                else -> throw IllegalStateException("Waiting for OnNext timed out after $timeout ms.")
            }
        }
    }

    private fun waitForError(timeout: Long) {
        val result = onErrorSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);

        if (!result) {
            when {
                completed -> throw IllegalStateException("Waited for OnNext but OnError called")
                else -> throw IllegalStateException("Waiting for OnError timed out after $timeout ms")
            }
        }
    }

    private fun waitForComplete(timeout: Long) {
        val result = onCompleteSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);

        if (!result) {
            val error = this.error
            when {
                error != null -> throw IllegalStateException("Waited for OnComplete but OnError called", error)
                else -> throw IllegalStateException("Waiting for OnComplete timed out after $timeout ms.")
            }
        }
    }

    private fun waitForDispose(timeout: Long) {
        val result = onDisposeSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);

        if (!result) {
            throw IllegalStateException("Waiting for OnDispose timed out after $timeout ms.")
        }
    }

    fun getFirst(timeout: Long = DEFAULT_TIMEOUT): T {
        waitForNext(timeout)

        val first = this.first
        val error = this.error

        when {
            first != null -> return first
            // Reached when onError released the next permit before any item arrived. The original
            // error is attached as the cause.
            error != null -> throw IllegalStateException("Waited for item but error received", error)
            else -> throw IllegalStateException("No values received")
        }
    }

    fun getLast(timeout: Long = DEFAULT_TIMEOUT): T {
        // Completion and error both release this semaphore, so getLast returns the latest item
        // even if the stream ended in an error after emitting.
        waitForComplete(timeout)

        val last = this.last
        val error = this.error

        when {
            last != null -> return last
            error != null -> throw IllegalStateException("Error received", error)
            else -> throw IllegalStateException("No values received")
        }
    }

    fun getError(timeout: Long = DEFAULT_TIMEOUT): Throwable {
        waitForError(timeout)

        val error = this.error

        when (error) {
            null -> throw IllegalStateException("No error received")
            else -> return error
        }
    }
}
