/*
 * Callback interface whose onAction receives one value of type T.
 */
package com.galrivo.android.common.sdk.listeners.generic

/**
 * Listener with one argument.
 */
interface Action1<T> {
    fun onAction(arg1: T)
}
