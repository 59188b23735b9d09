/*
 * Gathers disposables in a list and disposes all of them in one call. Both add and dispose hold
 * the instance monitor, so an add cannot interleave with a dispose.
 */
package com.galrivo.android.common.reactive.disposable

import java.util.LinkedList

class CompositeDisposable : Disposable {

    private val disposables = LinkedList<Disposable>()

    companion object {

        fun create() = CompositeDisposable()

    }

    override fun dispose() {
        synchronized(this) {
            disposables.forEach(Disposable::dispose)
            disposables.clear()
        }
    }

    /**
     * Always reports false, so the composite stays usable after dispose, and disposables added
     * later are held until the next dispose.
     */
    override fun isDisposed() = false

    fun add(vararg newDisposables: Disposable) {
        synchronized(this) {
            for (disposable in newDisposables) {
                disposables.add(disposable)
            }
        }
    }

}
