/*
 * Reports each step-detector reading as a Sensor1DEvent, using the step-detector type on API 19
 * and later, where it exists, and UNSUPPORTED_SENSOR_TYPE otherwise.
 */
package com.galrivo.android.location.modules.sensors.control.items

import android.hardware.Sensor
import android.os.Build

import com.galrivo.android.location.modules.sensors.control.SensorControlImpl
import com.galrivo.android.location.modules.sensors.events.Sensor1DEvent

internal class StepSensorControl : SensorControlImpl<Sensor1DEvent>(sensorTypeCompat) {
    /**
     * Steps can be far apart, so the 500 ms gap filter is off and such events are still delivered.
     */
    override val checkSensorStability = false

    companion object {
        val sensorTypeCompat: Int
            get() {
                return if (Build.VERSION.SDK_INT >= 19) {
                    Sensor.TYPE_STEP_DETECTOR
                } else {
                    SensorControlImpl.UNSUPPORTED_SENSOR_TYPE
                }
            }
    }

    override fun processSensorData(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): Sensor1DEvent? =
            Sensor1DEvent(dt, values, 1f, currentTimestamp)
}
