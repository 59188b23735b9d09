/*
 * Adapts an Observable to the Action1Group listener-group type by wrapping it in
 * Action1GroupObservable through an extension function.
 */
package com.galrivo.android.common.reactive.extensions

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.sdk.listeners.group.Action1Group

fun <T> Observable<T>.toAction1Group(): Action1Group<T> {
    return Action1GroupObservable(this)
}

/**
 * Listener group backed by an observable.
 */
class Action1GroupObservable<T>(val observable: Observable<T>) : Action1Group<T>
