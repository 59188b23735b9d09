/*
 * Subscriber built from three functions: items go through callIfNotDisposed, while errors and
 * completion go through callAndDispose.
 */
package com.galrivo.android.common.reactive.subscribers

/**
 * Calls the given functions; it is disposed once the stream ends.
 */
class LambdaSubscriber<T>(
    private val onCompleteAction: () -> Unit,
    private val onNextAction: (T) -> Unit,
    private val onErrorAction: (Throwable) -> Unit
) : AtomicSubscriber<T>() {

    override fun onNext(t: T) = callIfNotDisposed { onNextAction(t) }

    override fun onError(t: Throwable) = callAndDispose { onErrorAction(t) }

    override fun onComplete() = callAndDispose { onCompleteAction() }
}
