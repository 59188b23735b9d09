/*
 * Wraps a two-argument lambda as an Action2 that forwards both arguments in order.
 */
package com.galrivo.android.common.sdk.listeners.generic

inline fun <T1, T2> Action2(crossinline function: (T1, T2) -> Unit): Action2<T1, T2> = object : Action2<T1, T2> {
    override fun onAction(arg1: T1, arg2: T2) {
        function(arg1, arg2)
    }
}
