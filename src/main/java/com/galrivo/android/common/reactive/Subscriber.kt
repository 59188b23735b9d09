/*
 * Joins a Receiver with a Disposable and lets other disposables be attached to it or detached from
 * it.
 */
package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.disposable.Disposable

interface Subscriber<in T> : Receiver<T>, Disposable {

    fun add(vararg disposables: Disposable)

    fun remove(vararg disposables: Disposable)

}
