/*
 * Runs a wrapped Observable in the background and passes its result or error to optional
 * listeners. The work is subscribed on the given executor and observed on the given scheduler,
 * which by default are the network executor and main-thread scheduler from CommonFactory. The
 * listener setters return the same task, so calls can be chained before execute. executeBlocking
 * uses neither the executor, the scheduler nor the listeners, and hands any failure back to the
 * caller.
 */
package com.galrivo.android.common.sdk.task

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Scheduler
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.tasks.exceptions.TaskProcessingException
import java.util.concurrent.Executor

class GalrivoTaskImpl<ResultType>
constructor(val observable: Observable<ResultType>,
            val executor: Executor = CommonFactory.getInstance().networkExecutor,
            val scheduler: Scheduler = CommonFactory.getInstance().mainThreadScheduler) : GalrivoTask<ResultType> {

    private var onCompletedListener: Action1<in ResultType>? = null
    private var onFailedListener: Action1<in ProcessingException>? = null
    private var subscription: Disposable? = null

    override fun setOnFailedListener(onFailedListener: Action1<in ProcessingException>?): GalrivoTask<ResultType> {
        this.onFailedListener = onFailedListener
        return this
    }

    override fun setOnCompletedListener(onCompletedListener: Action1<in ResultType>?): GalrivoTask<ResultType> {
        this.onCompletedListener = onCompletedListener
        return this
    }

    override fun execute(): GalrivoTask<ResultType> {
        // Disposes any earlier run first, so a repeated execute does not leave two subscriptions
        // delivering to the same listeners.
        subscription?.dispose()

        subscription = observable
                .subscribeOn(executor)
                .observeOn(scheduler)
                .subscribe(onNext = { result ->
                    onCompletedListener?.onAction(result)
                }, onError = {
                    // Without a failure listener the error is rethrown
                    if (onFailedListener != null) {
                        // Errors of any other type are wrapped in TaskProcessingException, so the
                        // listener only ever receives a ProcessingException.
                        if (it is ProcessingException) {
                            onFailedListener?.onAction(it)
                        } else {
                            onFailedListener?.onAction(TaskProcessingException(it))
                        }
                    } else {
                        throw it
                    }
                })
        return this
    }

    override fun executeBlocking(): ResultType {
        try {
            return observable.toBlocking()
        } catch (throwable: Throwable) {
            // Applies the same wrapping rule as execute, but the exception goes to the caller
            // instead of a listener.
            throw (throwable as? ProcessingException) ?: TaskProcessingException(throwable)
        }
    }

    override fun cancel() {
        // The listeners stay set, so a later execute reuses them.
        subscription?.dispose()
    }
}
