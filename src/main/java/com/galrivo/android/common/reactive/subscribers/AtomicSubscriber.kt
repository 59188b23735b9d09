/*
 * Base subscriber that tracks child disposables and disposes only once. A compare-and-set on the
 * disposed flag picks a single winner. That winner disposes every registered child under the list
 * lock and then calls onDispose. Subclasses use compareAndDispose or callAndDispose so that a
 * terminal event takes effect once.
 */
package com.galrivo.android.common.reactive.subscribers

import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import java.util.concurrent.atomic.AtomicBoolean

abstract class AtomicSubscriber<in T> : Subscriber<T> {

    private val subscriptions: MutableList<Disposable> = mutableListOf()

    private val disposed = AtomicBoolean(false)

    override fun isDisposed(): Boolean = disposed.get()

    /**
     * Returns true only for the first caller, so a terminal event can tell whether it won the race
     * to dispose.
     */
    protected fun compareAndDispose(): Boolean {
        return if (disposed.compareAndSet(false, true)) {
            synchronized(subscriptions) {
                subscriptions.forEach { it.dispose() }
            }
            onDispose()
            true
        } else {
            false
        }
    }

    override fun dispose() {
        if (disposed.compareAndSet(false, true)) {
            synchronized(subscriptions) {
                subscriptions.forEach { it.dispose() }
            }
            onDispose()
        }
    }

    protected open fun onDispose() {
        // to be overridden in derivatives
    }

    protected fun callIfNotDisposed(action: () -> Unit) {
        if (!isDisposed()) {
            action()
        }
    }

    protected fun callAndDispose(action: () -> Unit) {
        if (compareAndDispose()) {
            action()
        }
    }

    override fun add(vararg disposables: Disposable) {
        synchronized(subscriptions) {
            // The flag is checked under the same lock the disposal loop takes, so a child added
            // after disposal is disposed at once instead of being kept.
            if (isDisposed()) {
                disposables.forEach { it.dispose() }
            } else {
                subscriptions.addAll(disposables)
            }
        }
    }

    override fun remove(vararg disposables: Disposable) {
        synchronized(subscriptions) {
            subscriptions.removeAll(disposables)
        }
    }
}
