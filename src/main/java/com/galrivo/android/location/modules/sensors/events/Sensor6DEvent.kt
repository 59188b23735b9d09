package com.galrivo.android.location.modules.sensors.events

/**
 * An uncalibrated magnetic reading: the three axes and the estimated bias along each.
 */
class Sensor6DEvent(dt: Long, val values: FloatArray, val timestamp: Long) : SensorEvent(dt)
