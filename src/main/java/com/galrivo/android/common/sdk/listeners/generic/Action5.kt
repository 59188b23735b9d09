/*
 * Callback interface whose onAction receives five values, each of its own type.
 */
package com.galrivo.android.common.sdk.listeners.generic

interface Action5<T1, T2, T3, T4, T5> {
    fun onAction(args1: T1, args2: T2, args3: T3, args4: T4, args5: T5)
}
