/*
 * Turns each pressure reading into a one-value event.
 */
package com.galrivo.android.location.modules.sensors.control.items

import android.hardware.Sensor

import com.galrivo.android.location.modules.sensors.control.SensorControlImpl
import com.galrivo.android.location.modules.sensors.events.Sensor1DEvent

internal class BarometerSensorControl : SensorControlImpl<Sensor1DEvent>(Sensor.TYPE_PRESSURE) {

    /**
     * The value is values[0], the whole array goes along with it, and null is never returned.
     */
    override fun processSensorData(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): Sensor1DEvent? =
            Sensor1DEvent(dt, values, values[0], currentTimestamp)
}
