/*
 * Answers whether the device offers a sensor of a given type, without registering a listener for
 * it.
 */
package com.galrivo.android.location.modules.sensors

import android.hardware.SensorManager
import com.galrivo.android.location.modules.sensors.control.SensorControlImpl

/**
 * Tells whether the device has a sensor of a type.
 */
class SensorCompat(private val sensorManager: SensorManager) {

    /**
     * The UNSUPPORTED_SENSOR_TYPE check short-circuits, so SensorManager is never asked about that
     * constant.
     */
    fun isSensorSupported(type: Int): Boolean =
            type != SensorControlImpl.UNSUPPORTED_SENSOR_TYPE && sensorManager.getDefaultSensor(type) != null
}
