// Stand-in for the Estimote plugin API (internal_plugins_api, not served): the packets that a
// Bluetooth scan hands on, and their parts. Only the members that the proximity SDK reads.
package com.estimote.internal_plugins_api.scanning

import java.util.concurrent.TimeUnit

interface EstimoteLocation {
    val deviceId: String
    val rssi: Int
    val measuredPower: Int
    val macAddress: MacAddress
    val timestamp: Long
    val channel: Int
    val protocolVersion: Int
}

data class EstimoteSecure(
    val payload: ByteArray,
    val macAddress: MacAddress,
    val rssi: Int,
    val timestamp: Long
)

data class EstimoteTelemetryFull(
    val identifier: String,
    val acceleration: Axes,
    val magnetometer: Axes,
    val motionState: Boolean,
    val currentMotionDuration: Duration,
    val previousMotionDuration: Duration,
    val uptime: Duration,
    val temperatureInCelsiusDegrees: Double,
    val ambientLightInLux: Double,
    val batteryVoltageInMilliVolts: Int
) {
    data class Axes(val xAxis: Double, val yAxis: Double, val zAxis: Double)
}

data class MacAddress(val address: String)

data class Duration(val value: Long, val timeUnit: TimeUnit)

interface ScanHandler {
    fun stop()
}
