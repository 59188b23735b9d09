/*
 * Wraps a six-argument lambda as an Action6; onAction forwards args1 through args6 in their
 * declared order.
 */
package com.galrivo.android.common.sdk.listeners.generic

inline fun  <T1, T2, T3, T4, T5, T6> Action6(
    crossinline function: (args1: T1, args2: T2, args3: T3, args4: T4, args5: T5, args6: T6) -> Unit
): Action6<T1, T2, T3, T4, T5, T6> = object : Action6<T1, T2, T3, T4, T5, T6> {
    // Each onAction call runs the lambda exactly once.
    override fun onAction(args1: T1, args2: T2, args3: T3, args4: T4, args5: T5, args6: T6) {
        function(args1, args2, args3, args4, args5, args6)
    }
}
