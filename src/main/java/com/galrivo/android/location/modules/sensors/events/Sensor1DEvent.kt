package com.galrivo.android.location.modules.sensors.events

/**
 * A reading with one value (a pressure, a step); timestamp in microseconds.
 */
class Sensor1DEvent(dt: Long, val values: FloatArray, val value: Float, val timestamp: Long) : SensorEvent(dt)
