/*
 * Declares a heading-angle callback and a same-named factory that builds one from a lambda.
 */
package com.galrivo.android.common.sdk.listeners.position

/**
 * Example implementation: `OnHeadingChangedListener { /* ... */ }`
 */
inline fun OnHeadingChangedListener(
    crossinline action: (angle: Float) -> Unit
): OnHeadingChangedListener {
    // Each call yields a new anonymous instance that forwards to action.
    return object : OnHeadingChangedListener {
        override fun onHeadingChanged(angle: Float) {
            action(angle)
        }
    }
}

interface OnHeadingChangedListener {
    fun onHeadingChanged(angle: Float)
}
