/*
 * Uses the orientation sensor's first value as the heading, normalized so -10 becomes 350 and 360
 * becomes 0.
 */
package com.galrivo.android.location.modules.sensors.control.items.direction

import android.hardware.Sensor

internal class DirectionRawSensorControl : SmoothRotationSensorControl(
        Sensor.TYPE_ORIENTATION
) {
    override fun getAngle(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): Float? {
        return (values[0] + 360f) % 360f
    }
}
