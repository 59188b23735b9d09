/*
 * Wraps a four-argument lambda as an Action4; onAction passes args1 through args4 to it in order.
 */
package com.galrivo.android.common.sdk.listeners.generic

inline fun <T1, T2, T3, T4> Action4(crossinline function: (T1, T2, T3, T4) -> Unit): Action4<T1, T2, T3, T4> = object : Action4<T1, T2, T3, T4> {
    override fun onAction(args1: T1, args2: T2, args3: T3, args4: T4) {
        function(args1, args2, args3, args4)
    }
}
