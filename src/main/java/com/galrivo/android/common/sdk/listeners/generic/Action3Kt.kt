/*
 * Wraps a three-argument lambda as an Action3; onAction passes args1 through args3 in order.
 */
package com.galrivo.android.common.sdk.listeners.generic

inline fun <T1, T2, T3> Action3(crossinline function: (T1, T2, T3) -> Unit): Action3<T1, T2, T3> = object : Action3<T1, T2, T3> {
    override fun onAction(args1: T1, args2: T2, args3: T3) {
        function(args1, args2, args3)
    }
}
