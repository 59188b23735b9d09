/*
 * Single-method callback interface whose onAction takes no values.
 */
package com.galrivo.android.common.sdk.listeners.generic

/**
 * Listener with no arguments.
 */
interface Action0 {
    fun onAction()
}
