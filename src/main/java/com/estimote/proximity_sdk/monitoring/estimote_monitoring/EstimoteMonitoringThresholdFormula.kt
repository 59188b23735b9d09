/*
 * Derives both zone thresholds as fixed multiples of one desired mean trigger distance, set once
 * at construction.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.proximity_sdk.monitoring.MonitoringThresholdFormula

/**
 * Threshold formula for Estimote zones.
 */
class EstimoteMonitoringThresholdFormula(meanDesiredTriggerDistance: Double): MonitoringThresholdFormula {

    /**
     * A mean of 5.0 gives 4.0.
     */
    override val lowerDistanceThreshold: Double = 0.8 * meanDesiredTriggerDistance
    /**
     * A mean of 5.0 gives 10.0, above the lower threshold.
     */
    override val upperDistanceThreshold: Double = 2.0 * meanDesiredTriggerDistance

}
