/*
 * Declares a pitch-angle callback and a same-named factory that builds one from a lambda.
 */
package com.galrivo.android.common.sdk.listeners.position

/**
 * Example implementation: `OnPitchChangedListener { /* ... */ }`
 */
inline fun OnPitchChangedListener(
    crossinline action: (angle: Float) -> Unit
): OnPitchChangedListener {
    // crossinline is required because action is called inside this object, not inline at the call
    // site.
    return object : OnPitchChangedListener {
        override fun onPitchChanged(angle: Float) {
            action(angle)
        }
    }
}

interface OnPitchChangedListener {
    fun onPitchChanged(angle: Float)
}
