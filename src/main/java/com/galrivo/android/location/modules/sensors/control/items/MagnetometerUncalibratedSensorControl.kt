/*
 * Turns each uncalibrated magnetic reading into a six-value event.
 */
package com.galrivo.android.location.modules.sensors.control.items

import android.hardware.Sensor

import com.galrivo.android.location.modules.sensors.control.SensorControlImpl
import com.galrivo.android.location.modules.sensors.events.Sensor6DEvent

internal class MagnetometerUncalibratedSensorControl : SensorControlImpl<Sensor6DEvent>(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) {

    /**
     * The values array is passed straight to the event together with dt and the timestamp, and
     * null is never returned.
     */
    override fun processSensorData(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): Sensor6DEvent? =
            Sensor6DEvent(dt, values, currentTimestamp)
}
