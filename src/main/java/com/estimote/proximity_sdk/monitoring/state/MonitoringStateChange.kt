/*
 * Lists the transitions an observer reports: entering, exiting, or none.
 */
package com.estimote.proximity_sdk.monitoring.state

internal enum class MonitoringStateChange {
    ENTERED,
    EXITED,
    NO_CHANGE
}
