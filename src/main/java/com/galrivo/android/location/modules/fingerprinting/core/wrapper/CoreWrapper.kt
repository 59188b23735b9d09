/*
 * Defines what the foreground positioning service calls on the native core. It pushes every sensor
 * reading in, asks after each accelerometer reading whether a step was made, and asks for
 * positions after steps and beacon readings.
 */
package com.galrivo.android.location.modules.fingerprinting.core.wrapper

import com.galrivo.android.core.IAttitudeFilter
import com.galrivo.android.core.IFingerprint
import com.galrivo.android.core.IGraphPosition
import com.galrivo.android.core.IMeasurement
import com.galrivo.android.core.IPosition
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController
import com.galrivo.android.location.modules.sensors.events.Sensor1DEvent
import com.galrivo.android.location.modules.sensors.events.Sensor3DEvent
import com.galrivo.android.location.modules.sensors.events.Sensor6DEvent
import com.galrivo.android.location.modules.sensors.events.SensorEvent
import com.galrivo.android.location.modules.sensors.events.SensorRotationEvent

/**
 * The positioning core as the SDK uses it: sensor readings and signal measurements go in,
 * positions come out.
 */
interface CoreWrapper {
    /**
     * The service sets currentDirection and currentYaw on a DirectionAndYawLimitedUpdater built
     * over this wrapper. That updater passes them on through these two calls.
     */
    fun updateDirection(currentDirection: Float)
    fun updateYaw(currentYaw: Float)
    /**
     * The foreground service calls this in onDestroy, after disposing all subscriptions that feed
     * the core.
     */
    fun reset()
    fun createCoreService(result: ArrayList<ByteArray>)
    /**
     * The service calls this right after onAccelerometerUpdate with the same event. On true it
     * sends the direction and then calls updateStep.
     */
    fun wasStepMade(sensorData: Sensor3DEvent): Boolean
    fun onAccelerometerUpdate(sensorData: Sensor3DEvent)
    fun onLinearAccelerometerUpdate(event: Sensor3DEvent)
    fun onMagnetometerUncalibratedUpdate(sensorData: Sensor6DEvent)
    fun onMagnetometerUpdate(sensorData: Sensor3DEvent)
    fun onGyroUpdate(sensorData: Sensor3DEvent)
    fun onRotationUpate(event: SensorRotationEvent)
    fun onGameRotationUpdate(event: SensorEvent)
    fun onBuiltInStep(event: Sensor1DEvent)
    /**
     * May return null. The service then publishes nothing for that step.
     */
    fun updateStep(): IPosition?
    fun getAbsolutePosition(): IPosition?
    fun createBinaryFingerprint(position: IGraphPosition, measurements: ArrayList<IMeasurement>): String
    /**
     * The input is the list that getMeasurementsForSignalEntries builds from discovered devices.
     */
    fun createFingerprint(measurements: ArrayList<IMeasurement>): IFingerprint
    fun getMeasurementForSignalEntry(discoveredDevice: BleDiscoveryController.DiscoveredDevice): IMeasurement
    fun getMeasurementsForSignalEntries(signalsForFingerprint: Collection<BleDiscoveryController.DiscoveredDevice>): ArrayList<IMeasurement>
    /**
     * Can return null, and so can updateMeasurement below. For beacon readings the service passes
     * a null ssid, the device id as bssid and the raw rssi.
     */
    fun getFingerprintBasedPosition(fingerprint: IFingerprint): IPosition?
    fun updateMeasurement(ssid: String?, bssid: String, rssi: Int): IPosition?
    fun createAttitudeFilter(ax: Float, ay: Float, az: Float, iyaw: Float): IAttitudeFilter
    /**
     * Wraps the same native factory that IGraphPosition exposes, so callers can build positions
     * through the wrapper without touching the native class.
     */
    fun createPositionWithParameters(nodeId: Long, mapUuid: String, buildingUuid: String): IGraphPosition
}
