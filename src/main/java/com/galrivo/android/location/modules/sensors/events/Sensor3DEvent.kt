package com.galrivo.android.location.modules.sensors.events

/**
 * A reading along the device's three axes; timestamp in microseconds.
 */
class Sensor3DEvent(dt: Long, val x: Float, val y: Float, val z: Float, val timestamp: Long) : SensorEvent(dt)
