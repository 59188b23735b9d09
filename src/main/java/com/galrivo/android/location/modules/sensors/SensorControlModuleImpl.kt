/*
 * Supplies the sensor controls used for location, each created through a provide delegate.
 * Rotation is the only one provided as a singleton, and it is built by picking the best supported
 * direction source at first access. startCompassAngle links to it: the angle is read when rotation
 * is built, and every later non-null assignment calibrates the compass of the chosen control.
 */
package com.galrivo.android.location.modules.sensors

import com.galrivo.android.common.factory.provide
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.location.modules.sensors.control.RotationSensorControl
import com.galrivo.android.location.modules.sensors.control.SensorControl
import com.galrivo.android.location.modules.sensors.control.items.AccelerometerSensorControl
import com.galrivo.android.location.modules.sensors.control.items.BarometerSensorControl
import com.galrivo.android.location.modules.sensors.control.items.GameRotationSensorControl
import com.galrivo.android.location.modules.sensors.control.items.GravitySensorControl
import com.galrivo.android.location.modules.sensors.control.items.GyroscopeSensorControl
import com.galrivo.android.location.modules.sensors.control.items.LinearAccelerationSensorControl
import com.galrivo.android.location.modules.sensors.control.items.MagnetometerSensorControl
import com.galrivo.android.location.modules.sensors.control.items.MagnetometerUncalibratedSensorControl
import com.galrivo.android.location.modules.sensors.control.items.StepSensorControl
import com.galrivo.android.location.modules.sensors.control.items.direction.CoreAttitudeRotationSensorControl
import com.galrivo.android.location.modules.sensors.control.items.direction.DirectionMagneticSensorControl
import com.galrivo.android.location.modules.sensors.control.items.direction.DirectionRawSensorControl
import com.galrivo.android.location.modules.sensors.control.items.direction.DirectionRotationVectorSensorControl
import com.galrivo.android.location.modules.sensors.events.Sensor1DEvent
import com.galrivo.android.location.modules.sensors.events.Sensor3DEvent
import com.galrivo.android.location.modules.sensors.events.Sensor6DEvent
import com.galrivo.android.location.modules.sensors.events.SensorEvent
import kotlin.properties.Delegates

internal class SensorControlModuleImpl : SensorControlModule {

    /**
     * The observer runs after the new value is stored. If this first touches rotation, rotation is
     * built with the new angle and is then calibrated with it as well. A null value does nothing.
     */
    override var startCompassAngle: Float? by Delegates.observable(null) { _, _, newValue ->
        newValue?.let(rotation::calibrateCompass)
    }

    override val accelerometer: SensorControl<Sensor3DEvent> by provide { AccelerometerSensorControl() }
    override val linearAcceleration: SensorControl<Sensor3DEvent> by provide { LinearAccelerationSensorControl() }
    override val gyroscope: SensorControl<Sensor3DEvent> by provide { GyroscopeSensorControl() }
    override val rotation: RotationSensorControl by provideSingleton {
        val vectorDirectionSensorControl = DirectionRotationVectorSensorControl()
        // The attitude control wraps the rotation vector control and takes the compass angle known
        // at build time, which may be null.
        val smoothAccelerometer = CoreAttitudeRotationSensorControl(vectorDirectionSensorControl, startCompassAngle)
        val magneticDirectionSensorControl = DirectionMagneticSensorControl()
        val rawDirectionSensorControl = DirectionRawSensorControl()

        // All four controls are constructed, but only one is returned. The attitude control is
        // picked only when both it and the vector control are supported. Otherwise the vector
        // control is next, then the raw one. The magnetic control is the fallback and is used
        // without any support check. For example, a device with rotation vector support but no
        // attitude support gets the vector control.
        when {
            vectorDirectionSensorControl.areSensorsSupported() && smoothAccelerometer.areSensorsSupported() -> {
                smoothAccelerometer
            }
            vectorDirectionSensorControl.areSensorsSupported() -> {
                vectorDirectionSensorControl
            }
            rawDirectionSensorControl.areSensorsSupported() -> {
                rawDirectionSensorControl
            }
            else -> magneticDirectionSensorControl
        }
    }
    override val gameRotation: SensorControl<SensorEvent> by provide { GameRotationSensorControl() }
    override val magnetometer: SensorControl<Sensor3DEvent> by provide { MagnetometerSensorControl() }
    override val magnetometerUncalibrated: SensorControl<Sensor6DEvent> by provide { MagnetometerUncalibratedSensorControl() }
    override val gravity: SensorControl<Sensor3DEvent> by provide { GravitySensorControl() }
    override val barometer: SensorControl<Sensor1DEvent> by provide { BarometerSensorControl() }
    override val step: SensorControl<Sensor1DEvent> by provide { StepSensorControl() }
}
