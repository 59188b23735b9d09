/*
 * Turns each game rotation vector reading into a heading event that carries only the yaw.
 */
package com.galrivo.android.location.modules.sensors.control.items

import android.hardware.Sensor
import android.hardware.SensorManager

import com.galrivo.android.location.modules.sensors.control.SensorControlImpl
import com.galrivo.android.location.modules.sensors.events.SensorRotationEvent

/**
 * The game rotation vector (gyroscope and accelerometer, no magnetometer): its azimuth is a yaw
 * relative to where the device pointed when the sensor started.
 */
internal class GameRotationSensorControl : SensorControlImpl<SensorRotationEvent>(Sensor.TYPE_GAME_ROTATION_VECTOR) {

    /**
     * These scratch arrays are reused for every reading, so processSensorData must not run for two
     * readings at once.
     */
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    override fun processSensorData(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): SensorRotationEvent? {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, values)
        SensorManager.getOrientation(rotationMatrix, orientation)
        // The azimuth arrives in radians from -π to π. In degrees, adding 360 and taking the
        // remainder by 360 maps it to 0..360: for example, -90 becomes 270 and 45 stays 45.
        val yaw = (Math.toDegrees(orientation[0].toDouble()).toFloat() + 360f) % 360f
        return SensorRotationEvent(direction = yaw, rawValues = values, dt = dt, currentTimestamp = currentTimestamp)
    }
}
