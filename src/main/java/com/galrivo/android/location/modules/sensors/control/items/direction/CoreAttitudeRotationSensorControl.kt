/*
 * Estimates yaw, pitch and roll by feeding accelerometer and gyroscope readings into an attitude
 * filter from the core wrapper, seeded with a starting heading. If no heading was given, onStart
 * subscribes to initialRotationSensorControl and keeps only its first direction. The filter is
 * built on the first gravity reading once that heading is known, and calibrateCompass clears the
 * flag so the next gravity reading rebuilds it with the new heading. Only gyroscope readings
 * produce events, and until the filter exists every reading yields null.
 */
package com.galrivo.android.location.modules.sensors.control.items.direction

import android.hardware.Sensor
import android.hardware.SensorManager

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.disposable.CompositeDisposable
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.sdk.model.to360
import com.galrivo.android.common.sdk.model.toDegrees
import com.galrivo.android.common.sdk.model.toRadians
import com.galrivo.android.core.IAttitudeFilter
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.fingerprinting.core.wrapper.CoreWrapper
import com.galrivo.android.location.modules.sensors.control.RotationSensorControl
import com.galrivo.android.location.modules.sensors.control.SensorControl
import com.galrivo.android.location.modules.sensors.events.SensorRotationEvent

import java.util.concurrent.atomic.AtomicBoolean

internal class CoreAttitudeRotationSensorControl(
        val initialRotationSensorControl: SensorControl<SensorRotationEvent>,
        initialDirectionAngle: Float? = null
) : RotationSensorControl(
        Sensor.TYPE_ACCELEROMETER,
        Sensor.TYPE_GYROSCOPE,
        Sensor.TYPE_GRAVITY
) {

    override val checkSensorStability = false

    /**
     * Registers at the faster game rate instead of the base class's UI rate.
     */
    override val measurementsInterval: Int = SensorManager.SENSOR_DELAY_GAME

    var initialDirectionAngle: Float? = initialDirectionAngle
        private set

    var initialRotationSensorSubscription: Disposable? = null

    private val coreWrapper: CoreWrapper = LocationFactory.getInstance().coreWrapper

    private var filter: IAttitudeFilter? = null
    /**
     * compareAndSet on this flag lets only one gravity reading build the filter per calibration.
     */
    private val filterInitialised = AtomicBoolean(false)

    private val compositeDisposable = CompositeDisposable()

    override fun calibrateCompass(initialDirection: Float) {
        this.initialDirectionAngle = initialDirection
        // The current filter keeps running until the next gravity reading replaces it.
        filterInitialised.set(false)
    }

    override fun onStart() {
        super.onStart()

        if (initialDirectionAngle == null) {
            // Drops any earlier subscription so two sources do not write the heading.
            initialRotationSensorSubscription?.dispose()

            initialRotationSensorSubscription = initialRotationSensorControl.sensorEvents
                    .subscribe { sensorRotationEvent ->
                        initialDirectionAngle = sensorRotationEvent.direction
                        // After the first event the heading is set, so the subscription ends
                        // itself.
                        initialRotationSensorSubscription?.dispose()
                    }
                    .addTo(compositeDisposable)
        }
    }

    override fun onStop() {
        super.onStop()
        // Also ends a pending initial-heading subscription if no event arrived before stop.
        compositeDisposable.dispose()
    }

    override fun processSensorData(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): SensorRotationEvent? {
        // Gravity only seeds the filter; its readings fall to the else branch and are not passed
        // to the filter.
        if (sensorType == Sensor.TYPE_GRAVITY && !filterInitialised.get()) {
            this.initFilter(values)
        }

        filter?.let { filter ->
            when (sensorType) {
                Sensor.TYPE_ACCELEROMETER -> {
                    // Accelerometer readings only update the filter and emit no event.
                    filter.updateAccelometer(values[0], values[1], values[2], currentTimestamp)
                }
                Sensor.TYPE_GYROSCOPE -> {
                    filter.updateGyroscope(values[0], values[1], values[2], currentTimestamp)
                    // Filter angles are in radians; each is turned into degrees and normalized
                    // with to360.
                    return SensorRotationEvent(
                            direction = filter.yaw.toFloat()
                                    .toDegrees()
                                    .to360(),
                            pitch = filter.pitch.toFloat()
                                    .toDegrees()
                                    .to360(),
                            roll = filter.roll.toFloat()
                                    .toDegrees()
                                    .to360(),
                            rawValues = values,
                            dt = dt,
                            currentTimestamp = currentTimestamp
                    )
                }
                else -> null
            }
        }

        return null
    }

    private fun initFilter(values: FloatArray) {
        // Without a heading the filter stays null and the flag stays false, so later gravity
        // readings try again.
        initialDirectionAngle?.let { initialDirection ->
            val initialDirectionRad = initialDirection.toRadians()

            if (filterInitialised.compareAndSet(false, true)) {
                filter = coreWrapper.createAttitudeFilter(
                        ax = values[0],
                        ay = values[1],
                        az = values[2],
                        iyaw = initialDirectionRad
                )
            }
        }
    }

}
