/*
 * Base class that turns one or more Android sensors into a shared stream of typed events.
 * Subscribing to sensorEvents runs onStart and registers one RawEventListener for each supported
 * sensor type on the handler given by the new-thread scheduler. Each raw reading gets a
 * microsecond delta from the previous reading and is handed to the subclass's processSensorData,
 * and any non-null result goes into the processor. When checkSensorStability is true, events after
 * a long gap are dropped; the rest are delivered on the main thread, and disposing runs onStop,
 * which unregisters the listener.
 */
package com.galrivo.android.location.modules.sensors.control

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Process

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Processor
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.sensors.SensorCompat
import com.galrivo.android.location.modules.sensors.events.SensorEvent

import java.util.concurrent.TimeUnit

internal abstract class SensorControlImpl<SensorEventType : SensorEvent>(vararg sensors: Int) : SensorControl<SensorEventType> {

    /**
     * 500 ms in microseconds (500000), the same unit as dt.
     */
    private val MEASUREMENT_INSTABILITY_ERROR_THRESHOLD = TimeUnit.MILLISECONDS.toMicros(500)

    private val sensorTypes = sensors

    private val sensorManager = LocationFactory.getInstance().sensorManager
    private val sensorCompat = LocationFactory.getInstance().sensorCompat
    /**
     * Overwritten for each registered type, so after subscription it holds the last supported
     * sensor in sensorTypes.
     */
    private var sensor: Sensor? = null
    private val rawEventListener = RawEventListener()

    private val processor = Processor<SensorEventType>()

    override val checkSensorStability = true

    override fun areSensorsSupported(): Boolean =
            sensorTypes.all {
                sensorCompat.isSensorSupported(it)
            }

    override val sensorEvents: Observable<SensorEventType> =
            processor.observeOn(CommonFactory.getInstance().newThreadScheduler(Process.THREAD_PRIORITY_DISPLAY)) { handler ->
                sensorTypes.forEach { sensorType ->
                    if (sensorCompat.isSensorSupported(sensorType)) {
                        sensor = sensorManager.getDefaultSensor(sensorType)
                        // Every type shares rawEventListener, so its timestamps interleave
                        // readings from all of these sensors.
                        sensorManager.registerListener(rawEventListener,
                                sensor, measurementsInterval, handler)
                    }
                }
            }
                    .doOnSubscribe { onStart() }
                    .doOnDispose { onStop() }
                    .filter { sensorEvent ->
                        // apply filter only if stabilization is enabled
                        !checkSensorStability || !isDataFixed(sensorEvent.dt)
                    }
                    .observeOn(CommonFactory.getInstance().mainThreadScheduler)
                    .share()

    /**
     * True when the gap since the previous reading exceeds 500000 µs; a 20000 µs gap passes the
     * filter.
     */
    private fun isDataFixed(dt: Long) = dt > MEASUREMENT_INSTABILITY_ERROR_THRESHOLD

    override val measurementsInterval: Int = SensorManager.SENSOR_DELAY_UI

    protected abstract fun processSensorData(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): SensorEventType?

    protected open fun onStop() {
        sensorManager.unregisterListener(rawEventListener)
    }

    protected open fun onStart() {

    }

    private inner class RawEventListener : SensorEventListener {

        private var lastTimestamp: Long = 0
        private var currentTimestamp: Long = 0
        private var dt: Long = 0

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }

        override fun onSensorChanged(event: android.hardware.SensorEvent) {
            currentTimestamp = TimeUnit.NANOSECONDS.toMicros(event.timestamp)

            // The first reading only seeds lastTimestamp because no dt exists yet; e.g. 1000000000
            // ns then 1020000000 ns become 1000000 µs and 1020000 µs, so dt is 20000.
            if (lastTimestamp != 0.toLong()) {
                dt = currentTimestamp - lastTimestamp
                processSensorData(event.sensor.type, event.values, dt, currentTimestamp)?.let {
                    pushDataIntoBackgroundThread(it)
                }
            }

            lastTimestamp = currentTimestamp
        }

        private fun pushDataIntoBackgroundThread(sensorEvent: SensorEventType) {
            processor.onNext(sensorEvent)
        }
    }

    companion object {
        const val UNSUPPORTED_SENSOR_TYPE = -1
    }
}
