/*
 * Fallback trigger for devices below API 26: starting it only logs a warning with the current API
 * level and returns a handler whose stop does nothing.
 */
package com.estimote.proximity_sdk.trigger

import android.os.Build
import com.wafel.skald.api.createLogger

class DummyProximityTrigger : ProximityTrigger {

    private val logger = createLogger(javaClass)

    override fun start(): ProximityTrigger.Handler {
        logger.warn("ProximityTrigger is only supported on devices with Android API 26 or greater. " +
                "Current API = ${Build.VERSION.SDK_INT}")
        return object : ProximityTrigger.Handler {
            override fun stop() {
                // no op
            }
        }
    }
}
