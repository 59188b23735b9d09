/*
 * Turns each gyroscope reading into a three-axis event.
 */
package com.galrivo.android.location.modules.sensors.control.items

import android.hardware.Sensor

import com.galrivo.android.location.modules.sensors.control.SensorControlImpl
import com.galrivo.android.location.modules.sensors.events.Sensor3DEvent

internal class GyroscopeSensorControl : SensorControlImpl<Sensor3DEvent>(Sensor.TYPE_GYROSCOPE) {

    /**
     * values[0..2] become x, y and z, dt and the timestamp pass through unchanged, and null is
     * never returned.
     */
    override fun processSensorData(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): Sensor3DEvent? =
            Sensor3DEvent(dt, values[0], values[1], values[2], currentTimestamp)
}
