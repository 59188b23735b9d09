/*
 * Declares a Handler-backed worker that is started, relays a stream's events and can be quit.
 */
package com.galrivo.android.common.reactive

import android.os.Handler

interface Worker<in T> {

    val handler: Handler

    fun start()

    fun onNext(t: T)

    fun onError(t: Throwable)

    fun onComplete()

    fun quitIfAlive()

}
