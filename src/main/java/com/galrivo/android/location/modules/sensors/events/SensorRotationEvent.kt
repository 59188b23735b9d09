package com.galrivo.android.location.modules.sensors.events

/**
 * The device's heading (degrees from north, clockwise) with its pitch and roll when known.
 */
class SensorRotationEvent(
        val direction: Float,
        val pitch: Float? = null,
        val roll: Float? = null,
        val rawValues: FloatArray,
        dt: Long,
        val currentTimestamp: Long
) : SensorEvent(dt)
