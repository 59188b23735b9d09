/*
 * Helpers shared by the proximity tests: a location packet type with fixed defaults, two distance
 * presets and a polling wait. Against the -60 dBm measured power, near's -55 dBm and far's -80 dBm
 * work out to about 0.56 m and 10 m under the distance formula checked in MonitoringRulesTest.
 */
package com.estimote.proximity_sdk

import android.os.Looper
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.MacAddress
import org.robolectric.Shadows.shadowOf

/** An Estimote Location packet as the radio would hear it: measured power -60 dBm at 1 m. */
data class LocationPacket(
    override val deviceId: String,
    override val rssi: Int,
    override val measuredPower: Int = -60,
    override val macAddress: MacAddress = MacAddress("d0:0d:00:00:00:01"),
    override val timestamp: Long = System.currentTimeMillis(),
    override val channel: Int = 37,
    override val protocolVersion: Int = 1
) : EstimoteLocation

/** About half a metre away. */
fun near(deviceId: String) = LocationPacket(deviceId, rssi = -55)

/** About ten metres away. */
fun far(deviceId: String) = LocationPacket(deviceId, rssi = -80)

/** Feeds and lets the main looper run until the condition holds. */
fun waitUntil(feed: () -> Unit = {}, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (!condition()) {
        // The limit is wall-clock time: if the condition is still false after 60 s, check throws
        // IllegalStateException with "timed out".
        check(System.currentTimeMillis() < deadline) { "timed out" }
        feed()
        // The condition is tested before each feed, so nothing more is fed once it holds; the
        // sleep gives background threads time to work, and idling the main looper then runs what
        // they posted.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
