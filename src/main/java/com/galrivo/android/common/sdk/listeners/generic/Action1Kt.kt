/*
 * Wraps a one-argument lambda as an Action1 forwarding its argument unchanged.
 */
package com.galrivo.android.common.sdk.listeners.generic

inline fun <T> Action1(crossinline function: (T) -> Unit): Action1<T> = object : Action1<T> {
    override fun onAction(arg1: T) {
        function(arg1)
    }
}
