/*
 * Computes a compass heading from the latest accelerometer and magnetic-field readings, which are
 * cached because they arrive as separate events.
 */
package com.galrivo.android.location.modules.sensors.control.items.direction

import android.hardware.Sensor
import android.hardware.SensorManager

internal class DirectionMagneticSensorControl : SmoothRotationSensorControl(
        Sensor.TYPE_ACCELEROMETER,
        Sensor.TYPE_MAGNETIC_FIELD
) {

    /**
     * 3x3 rotation and inclination matrices, reused for every reading.
     */
    val R = FloatArray(9)
    val I = FloatArray(9)
    var accelerometerValues: FloatArray? = null
    var magneticValues: FloatArray? = null

    override fun getAngle(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): Float? {
        when (sensorType) {
            Sensor.TYPE_ACCELEROMETER -> accelerometerValues = values
            Sensor.TYPE_MAGNETIC_FIELD -> magneticValues = values
        }

        val accelerometer = accelerometerValues
        val magnetic = magneticValues

        if (accelerometer != null && magnetic != null) {
            // getRotationMatrix returns false for unusable input such as free fall, and then no
            // angle is reported.
            if (SensorManager.getRotationMatrix(R, I, accelerometer, magnetic)) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(R, orientation)
                // Azimuth is in -180..180 degrees; the smoothing base class maps it into 0..360.
                var azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
                return azimuth
            }
        }

        return null
    }
}
