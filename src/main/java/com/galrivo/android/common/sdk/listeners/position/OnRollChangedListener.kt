/*
 * Declares a roll-angle callback and a same-named factory that builds one from a lambda.
 */
package com.galrivo.android.common.sdk.listeners.position

/**
 * Example implementation: `OnRollChangedListener { /* ... */ }`
 */
inline fun OnRollChangedListener(
    crossinline action: (angle: Float) -> Unit
): OnRollChangedListener {
    return object : OnRollChangedListener {
        override fun onRollChanged(angle: Float) {
            // The angle reaches action unchanged.
            action(angle)
        }
    }
}

interface OnRollChangedListener {
    fun onRollChanged(angle: Float)
}
