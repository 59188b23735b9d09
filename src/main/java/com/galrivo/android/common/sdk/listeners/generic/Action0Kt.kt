/*
 * Wraps a no-argument lambda as an Action0 whose onAction invokes it.
 */
package com.galrivo.android.common.sdk.listeners.generic

inline fun Action0(crossinline function: () -> Unit): Action0 = object : Action0 {
    override fun onAction() {
        function()
    }
}
