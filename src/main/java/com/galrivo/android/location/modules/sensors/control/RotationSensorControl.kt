/*
 * Lets a heading control built on one or more sensor types also accept a compass starting
 * direction.
 */
package com.galrivo.android.location.modules.sensors.control

import com.galrivo.android.location.modules.sensors.events.SensorRotationEvent

/**
 * A heading source that a compass calibration can set the starting direction of.
 */
internal abstract class RotationSensorControl(vararg sensors: Int) : SensorControlImpl<SensorRotationEvent>(*sensors) {

    abstract fun calibrateCompass(initialDirection: Float)
}
