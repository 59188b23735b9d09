/*
 * Maps a signal strength and its one-metre reference strength to a distance.
 */
package com.estimote.proximity_sdk.monitoring.distance

interface DistanceCalculator {

    fun calculateDistance(rssi: Int, rssiAt1m: Int): Double

}
