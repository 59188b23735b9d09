/*
 * Callback interface whose onAction receives two values of independent types.
 */
package com.galrivo.android.common.sdk.listeners.generic

interface Action2<T1, T2> {
    fun onAction(arg1: T1, arg2: T2)
}
