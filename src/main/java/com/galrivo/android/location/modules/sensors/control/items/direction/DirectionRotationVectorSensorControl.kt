/*
 * Derives a heading from the rotation-vector sensor's quaternion.
 */
package com.galrivo.android.location.modules.sensors.control.items.direction

import android.hardware.Sensor

import kotlin.math.PI
import kotlin.math.atan2

internal class DirectionRotationVectorSensorControl : SmoothRotationSensorControl(
        Sensor.TYPE_ROTATION_VECTOR
) {
    override fun getAngle(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): Float? {
        // yaw in degrees derived from the rotation vector quaternion
        val yaw = (atan2((2.0f * values[0] * values[1] + 2.0f * values[3] * values[2]).toDouble(),
                (values[3] * values[3] + values[0] * values[0] - values[1] * values[1] - values[2] * values[2]).toDouble()) *
                (-180 / PI)).toFloat()
        // The -180/PI factor turns counterclockwise radians into clockwise degrees in -180..180;
        // adding 360 and taking the remainder maps e.g. -90 to 270.
        return (yaw + 360f) % 360f
    }
}
