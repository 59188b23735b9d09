/*
 * The positioning code reaches every sensor control through this one place. Most are plain
 * SensorControl streams, while rotation has its own type so that its compass can be calibrated.
 */
package com.galrivo.android.location.modules.sensors

import com.galrivo.android.location.modules.sensors.control.RotationSensorControl
import com.galrivo.android.location.modules.sensors.control.SensorControl
import com.galrivo.android.location.modules.sensors.events.Sensor1DEvent
import com.galrivo.android.location.modules.sensors.events.Sensor3DEvent
import com.galrivo.android.location.modules.sensors.events.Sensor6DEvent
import com.galrivo.android.location.modules.sensors.events.SensorEvent

/**
 * The device's sensors as event streams; startCompassAngle calibrates the heading.
 */
internal interface SensorControlModule {
    /**
     * Null means no calibration has been given; the SDK's setStartCompassAngle is what sets it.
     */
    var startCompassAngle: Float?
    val accelerometer: SensorControl<Sensor3DEvent>
    val linearAcceleration: SensorControl<Sensor3DEvent>
    val gyroscope: SensorControl<Sensor3DEvent>
    /**
     * This is the only control here whose type offers calibrateCompass.
     */
    val rotation: RotationSensorControl
    val gameRotation: SensorControl<SensorEvent>
    val magnetometer: SensorControl<Sensor3DEvent>
    val magnetometerUncalibrated: SensorControl<Sensor6DEvent>
    val gravity: SensorControl<Sensor3DEvent>
    val barometer: SensorControl<Sensor1DEvent>
    val step: SensorControl<Sensor1DEvent>
}
