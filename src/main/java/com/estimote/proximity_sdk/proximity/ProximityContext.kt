/*
 * Interfaces for each matched beacon. deviceId is what monitoring matches contexts on, and Keep
 * preserves these interfaces through code shrinking.
 */
package com.estimote.proximity_sdk.proximity

import android.support.annotation.Keep

/**
 * A beacon seen in a proximity zone: its device, the tag that put it in the zone, and the
 * attachments that the cloud holds for it.
 */
@Keep
interface ProximityContext {
    val info: Info
    val tag: String
    val attachments: Map<String, String>

    @Keep
    interface Info {
        val deviceId: String
    }
}
