/*
 * Contract for triggers: start begins watching and returns a handler that stops it.
 */
package com.estimote.proximity_sdk.trigger

import android.support.annotation.Keep

@Keep
interface ProximityTrigger {
    fun start(): Handler

    @Keep
    interface Handler {
        fun stop()
    }
}
