/*
 * Declares the proximity event listener and a factory with the same name that wraps a lambda.
 */
package com.galrivo.android.location.sdk.listeners

import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent

/**
 * Drops the source argument, so lambda-based listeners cannot tell which source raised an event.
 */
fun OnProximityEventListener(action: (GalrivoProximityEvent) -> Unit): OnProximityEventListener {
    return object : OnProximityEventListener {
        override fun onEvent(event: GalrivoProximityEvent, source: GalrivoProximityEvent.Source) =
            action(event)
    }
}

interface OnProximityEventListener {
    fun onEvent(event: GalrivoProximityEvent, source: GalrivoProximityEvent.Source)
}
