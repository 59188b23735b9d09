package com.estimote.proximity_sdk.monitoring

/**
 * Distance thresholds used by a [MonitoringZone]
 */
interface MonitoringThresholdFormula {

    /**
     * Lower distance threshold of the zone
     */
    val lowerDistanceThreshold: Double

    /**
     * Upper distance threshold of the zone
     */
    val upperDistanceThreshold: Double

}
