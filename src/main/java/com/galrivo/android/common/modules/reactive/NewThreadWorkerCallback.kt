/*
 * Handler callback that turns messages from a NewThreadWorker into calls on that worker's
 * subscriber, matching the worker's item, error and completion codes and skipping every call once
 * the subscriber is disposed.
 */
package com.galrivo.android.common.modules.reactive

import android.os.Handler
import android.os.Message

internal class NewThreadWorkerCallback<T>(private val worker: NewThreadScheduler.NewThreadWorker<T>): Handler.Callback {

    override fun handleMessage(message: Message): Boolean {
        val what = message.what

        if(what == worker.MESSAGE_ITEM) {
            // onNext
            @Suppress("UNCHECKED_CAST")
            val value = message.obj as? T
            // The erased cast only rules out a null payload.
            if(value != null && !worker.parent.isDisposed()) {
                worker.parent.onNext(value)
            }
        } else if(what == worker.MESSAGE_ERROR) {
            // onError
            val error = message.obj as? Throwable
            if(error != null && !worker.parent.isDisposed()) {
                worker.parent.onError(error)
            }
        } else if(what == worker.MESSAGE_COMPLETE) {
            // onComplete
            if(!worker.parent.isDisposed()) {
                worker.parent.onComplete()
            }
        }

        // Returning false tells the Handler the message was not fully handled, so the Handler's
        // own handleMessage also runs after this callback.
        return false
    }
}
