/*
 * Adapts an Rx subscription to the observer's Handler, where stop() disposes it.
 */
package com.estimote.proximity_sdk.proximity

import io.reactivex.disposables.Disposable

class RxHandler(private val disposable: Disposable) : ProximityObserver.Handler {

    override fun stop() {
        disposable.dispose()
    }
}
