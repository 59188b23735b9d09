package com.estimote.proximity_sdk.monitoring.state

/**
 * Raw position of a device relative to the zone thresholds, before it is turned into an event.
 */
internal enum class MonitoringState {
    INSIDE,
    OUTSIDE,
    /**
     * Monitoring state interim, between calling acutal "inside" or "outside" state
     */
    BORDER
}
