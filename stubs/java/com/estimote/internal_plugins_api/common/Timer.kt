// Stand-in for the Estimote plugin API (internal_plugins_api, not served): the clock that
// telemetry reports are stamped with.
package com.estimote.internal_plugins_api.common

interface Timer {
    fun currentTimeMillis(): Long
}
