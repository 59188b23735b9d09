/*
 * Declares something that can be released and asked whether it has been, with a helper that
 * registers it in a CompositeDisposable.
 */
package com.galrivo.android.common.reactive.disposable

interface Disposable {

    fun dispose()

    fun isDisposed(): Boolean

    fun addTo(compositeDisposable: CompositeDisposable) = this.apply {
        compositeDisposable.add(this)
    }

}
