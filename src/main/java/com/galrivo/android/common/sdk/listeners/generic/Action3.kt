/*
 * Callback interface whose onAction receives three values, each of its own type.
 */
package com.galrivo.android.common.sdk.listeners.generic

interface Action3<T1, T2, T3> {
    fun onAction(args1: T1, args2: T2, args3: T3)
}
