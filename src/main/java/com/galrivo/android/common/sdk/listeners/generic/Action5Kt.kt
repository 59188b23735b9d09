/*
 * Wraps a five-argument lambda as an Action5; onAction passes args1 through args5 in order.
 */
package com.galrivo.android.common.sdk.listeners.generic

/**
 * Crossinline is needed because the lambda runs inside another object, so it cannot return
 * non-locally.
 */
inline fun <T1, T2, T3, T4, T5> Action5(
    crossinline function: (args1: T1, args2: T2, args3: T3, args4: T4, args5: T5) -> Unit
): Action5<T1, T2, T3, T4, T5> = object : Action5<T1, T2, T3, T4, T5> {
    override fun onAction(args1: T1, args2: T2, args3: T3, args4: T4, args5: T5) {
        function(args1, args2, args3, args4, args5)
    }
}
