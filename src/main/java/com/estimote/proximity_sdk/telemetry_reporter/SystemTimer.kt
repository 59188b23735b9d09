/*
 * Wall-clock Timer in milliseconds since the epoch, used to stamp telemetry posts.
 */
package com.estimote.proximity_sdk.telemetry_reporter

import com.estimote.internal_plugins_api.common.Timer

internal class SystemTimer : Timer {
    override fun currentTimeMillis() = System.currentTimeMillis()
}
