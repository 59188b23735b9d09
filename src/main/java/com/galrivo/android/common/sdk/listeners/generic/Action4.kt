/*
 * Callback interface whose onAction receives four values, each of its own type.
 */
package com.galrivo.android.common.sdk.listeners.generic

interface Action4<T1, T2, T3, T4> {
    fun onAction(args1: T1, args2: T2, args3: T3, args4: T4)
}
