package com.estimote.proximity_sdk.monitoring.state

/**
 * Determines new monitoring state for a given distance.
 */
internal class MonitoringStateObserver(
    /**
     * Emit "inside" when distance is less than this threshold
     */
    private val lowerDistanceThreshold: Double,

    /**
     * Emit "outside" when estimated distance is more than this threshold
     */
    private val upperDistanceThreshold: Double
) {

    /**
     * Distances equal to either threshold count as BORDER, for example with thresholds 1.0 and 2.0
     * a distance of 1.0 is BORDER and 0.9 is INSIDE.
     */
    fun stateForDistance(distance: Double): MonitoringState {
        return when {
            distance < lowerDistanceThreshold -> {
                MonitoringState.INSIDE
            }
            distance > upperDistanceThreshold ->  {
                MonitoringState.OUTSIDE
            }
            else -> {
                MonitoringState.BORDER
            }
        }
    }

}
