/*
 * Common view of every sensor control: consumers subscribe to sensorEvents and may first call
 * areSensorsSupported.
 */
package com.galrivo.android.location.modules.sensors.control

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.location.modules.sensors.events.SensorEvent

/**
 * One kind of sensor reading: its events, registered while subscribed, at measurementsInterval
 * (a SensorManager delay).
 */
internal interface SensorControl<out T : SensorEvent> {
    val sensorEvents: Observable<@UnsafeVariance T>
    val checkSensorStability: Boolean
    val measurementsInterval: Int

    fun areSensorsSupported(): Boolean
}
