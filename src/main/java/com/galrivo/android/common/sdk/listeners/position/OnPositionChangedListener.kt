/*
 * Declares a callback receiving GalrivoPosition updates and a same-named factory that wraps a
 * lambda, so callers can write OnPositionChangedListener { ... }.
 */
package com.galrivo.android.common.sdk.listeners.position

import com.galrivo.android.common.sdk.model.GalrivoPosition

/**
 * Example implementation: `OnPositionChangedListener { /* ... */ }`
 */
inline fun OnPositionChangedListener(
        crossinline action: (position: GalrivoPosition) -> Unit
): OnPositionChangedListener {
    return object : OnPositionChangedListener {
        override fun onPositionChanged(position: GalrivoPosition) {
            // Passes the position to action unchanged.
            action(position)
        }
    }
}

interface OnPositionChangedListener {
    fun onPositionChanged(position: GalrivoPosition)
}
