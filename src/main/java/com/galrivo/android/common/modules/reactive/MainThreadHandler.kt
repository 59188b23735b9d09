/*
 * Delivers events queued by a MainThreadWorker to that worker's subscriber on the given looper,
 * which MainThreadScheduler sets to the main looper. Each message's what code is matched against
 * the worker's three codes, and other codes are ignored.
 */
package com.galrivo.android.common.modules.reactive

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class MainThreadHandler<T>(private val worker: MainThreadScheduler.MainThreadWorker<T>, looper: Looper): Handler(looper) {

    override fun handleMessage(msg: Message) {
        val what = msg.what

        if(what == worker.MESSAGE_ITEM) {
            // onNext
            @Suppress("UNCHECKED_CAST")
            val value = msg.obj as? T
            // The cast to the erased T cannot reject a wrong type, so it only filters out a null
            // payload; events for a disposed subscriber are dropped.
            if(value != null && !worker.parent.isDisposed()) {
                worker.parent.onNext(value)
            }
        } else if(what == worker.MESSAGE_ERROR) {
            // onError
            val throwable = msg.obj as? Throwable
            if (throwable != null && !worker.parent.isDisposed()) {
                worker.parent.onError(throwable)
            }
        } else if(what == worker.MESSAGE_COMPLETE) {
            // onComplete
            if(!worker.parent.isDisposed()) {
                worker.parent.onComplete()
            }
        }
    }
}
