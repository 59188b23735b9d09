// Stand-in for the Bluetooth radio that the Estimote scanning plugin (not served) listens to: a
// device, not rebuilt. Whoever feeds it packets (a test, or the start command) hands them on to
// every scan and trigger that runs, so the SDK's own monitoring runs on them for real.
package com.estimote.scanning_plugin.api

import java.util.concurrent.CopyOnWriteArrayList

object EstimoteRadio {

    private val listeners = CopyOnWriteArrayList<(Any) -> Unit>()

    /** Hands a scanned packet (EstimoteLocation, EstimoteSecure or EstimoteTelemetryFull) on. */
    fun receive(packet: Any) {
        listeners.forEach { it(packet) }
    }

    internal fun listen(listener: (Any) -> Unit): () -> Unit {
        listeners.add(listener)
        return { listeners.remove(listener) }
    }
}
