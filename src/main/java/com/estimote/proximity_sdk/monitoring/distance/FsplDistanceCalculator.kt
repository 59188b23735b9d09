/*
 * Log-distance model in which each 20 dB below the one-metre reading multiplies the distance by
 * ten.
 */
package com.estimote.proximity_sdk.monitoring.distance

import kotlin.math.pow

class FsplDistanceCalculator : DistanceCalculator {

    private val FSPL_CONSTANT = -20.0

    override fun calculateDistance(rssi: Int, rssiAt1m: Int): Double {
        // For example, rssi -79 with rssiAt1m -59 gives 10^1 = 10, and equal values give 1.
        return 10.0.pow((rssi - rssiAt1m) / FSPL_CONSTANT)
    }

}
