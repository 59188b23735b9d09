/*
 * Declares the three callbacks that push values, an error and completion to a consumer.
 */
package com.galrivo.android.common.reactive

interface Receiver<in T> {

    fun onNext(t: T)

    fun onError(t: Throwable)

    fun onComplete()

}
