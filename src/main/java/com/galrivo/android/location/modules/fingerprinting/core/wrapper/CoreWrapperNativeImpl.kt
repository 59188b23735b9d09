/*
 * Passes sensor readings, BLE discoveries and position queries through to a native ICoreService
 * behind the CoreWrapper interface. The loader runs when an instance is constructed, but the
 * service exists only after createCoreService receives a non-empty list of byte arrays. Until
 * then, each call that needs the service does nothing or returns null or false. Only magnetometer,
 * gyro and step-check readings reach the service, while the other sensor callbacks are ignored.
 * Fingerprints, measurements, attitude filters and graph positions come from static factories on
 * the core interfaces and do not use the service.
 */
package com.galrivo.android.location.modules.fingerprinting.core.wrapper

import com.galrivo.android.core.IAttitudeFilter
import com.galrivo.android.core.ICoreService
import com.galrivo.android.core.IFingerprint
import com.galrivo.android.core.IFingerprintBuilder
import com.galrivo.android.core.IGraphPosition
import com.galrivo.android.core.IMeasurement
import com.galrivo.android.core.IPosition
import com.galrivo.android.location.modules.fingerprinting.core.CoreServiceLoader
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController
import com.galrivo.android.location.modules.sensors.events.Sensor1DEvent
import com.galrivo.android.location.modules.sensors.events.Sensor3DEvent
import com.galrivo.android.location.modules.sensors.events.Sensor6DEvent
import com.galrivo.android.location.modules.sensors.events.SensorEvent
import com.galrivo.android.location.modules.sensors.events.SensorRotationEvent

class CoreWrapperNativeImpl : CoreWrapper {

    /**
     * Stays null until createCoreService succeeds; every forwarding call uses ?. so it is a no-op
     * before then.
     */
    private var coreService: ICoreService? = null

    init {
        // Runs once per constructed instance, before any method here can be called.
        CoreServiceLoader.load()
    }

    override fun updateDirection(currentDirection: Float) {
        coreService?.updateDirection(currentDirection)
    }

    override fun updateYaw(currentYaw: Float) {
        coreService?.updateYaw(currentYaw)
    }

    override fun reset() {
        coreService?.reset()
    }

    override fun createCoreService(result: ArrayList<ByteArray>) {
        // An empty list returns early, so an existing service is kept rather than replaced.
        if (result.isEmpty()) return
        coreService = ICoreService.createCoreService(result)
    }

    override fun wasStepMade(sensorData: Sensor3DEvent): Boolean {
        // Returns false while no service exists, so no step is reported before initialisation.
        return coreService?.wasStepMade(
                sensorData.x, sensorData.y, sensorData.z, sensorData.timestamp
        ) ?: false
    }

    /**
     * Accelerometer, linear acceleration, uncalibrated magnetometer, rotation, game rotation and
     * built-in step events are accepted but not passed on.
     */
    override fun onAccelerometerUpdate(sensorData: Sensor3DEvent) {
    }

    override fun onLinearAccelerometerUpdate(event: Sensor3DEvent) {

    }

    override fun onMagnetometerUncalibratedUpdate(sensorData: Sensor6DEvent) {
    }

    override fun onMagnetometerUpdate(sensorData: Sensor3DEvent) {
        coreService?.onMagnetometerUpdate(
                sensorData.x, sensorData.y, sensorData.z, sensorData.timestamp
        )
    }

    override fun onGyroUpdate(sensorData: Sensor3DEvent) {
        coreService?.onGyroUpdate(
                sensorData.x, sensorData.y, sensorData.z, sensorData.timestamp
        )
    }

    override fun onRotationUpate(event: SensorRotationEvent) {
    }

    override fun onGameRotationUpdate(event: SensorEvent) {
    }

    override fun onBuiltInStep(event: Sensor1DEvent) {
    }

    override fun updateStep(): IPosition? {
        return coreService?.updateStep()
    }

    override fun getAbsolutePosition(): IPosition? {
        return coreService?.absolutePosition
    }

    override fun createBinaryFingerprint(
            position: IGraphPosition, measurements: ArrayList<IMeasurement>
    ): String {
        val builder = IFingerprintBuilder.create()

        builder.graphPosition = position
        addMeasurementsList(builder, measurements)

        return builder.buildBinary()
    }

    override fun createFingerprint(measurements: ArrayList<IMeasurement>): IFingerprint {
        val builder = IFingerprintBuilder.create()
        addMeasurementsList(builder, measurements)
        return builder.build()
    }

    private fun addMeasurementsList(builder: IFingerprintBuilder, measurements: ArrayList<IMeasurement>) {
        // For an empty list lastIndex is -1, so the range 0..-1 is empty and nothing is added.
        for (i in 0..measurements.lastIndex) {
            measurements.getOrNull(i)?.let {
                builder.addMeasurement(it)
            }
        }
    }

    /**
     * The timestamp is wall-clock milliseconds taken when this method runs, whenever the device
     * was seen.
     */
    override fun getMeasurementForSignalEntry(discoveredDevice: BleDiscoveryController.DiscoveredDevice): IMeasurement = createMeasurementWithParams(
            bssid = discoveredDevice.id, rssi = discoveredDevice.rssi.toFloat(), timestamp = System.currentTimeMillis()
    )

    /**
     * Produces one measurement per device in the collection's iteration order; an empty collection
     * gives an empty list.
     */
    override fun getMeasurementsForSignalEntries(signalsForFingerprint: Collection<BleDiscoveryController.DiscoveredDevice>): ArrayList<IMeasurement> {
        val iterable = signalsForFingerprint.asIterable()
        return ArrayList(iterable.map { getMeasurementForSignalEntry(it) })
    }

    override fun getFingerprintBasedPosition(fingerprint: IFingerprint): IPosition? {
        return coreService?.getFingerprintBasedPosition(fingerprint)
    }

    override fun updateMeasurement(ssid: String?, bssid: String, rssi: Int): IPosition? {
        // This timestamp is System.nanoTime in microseconds, e.g. 5,000,000,000 ns becomes
        // 5,000,000, unlike the wall-clock milliseconds used for discovered devices; ssid is
        // unused.
        val measurement = createMeasurementWithParams(bssid, rssi.toFloat(), System.nanoTime() / 1000)
        return coreService?.updateMeasurement(measurement)
    }

    private fun createMeasurementWithParams(bssid: String?, rssi: Float, timestamp: Long) =
            IMeasurement.createMeasurementWithParams(bssid, rssi, timestamp)

    override fun createAttitudeFilter(accX: Float, accY: Float, accZ: Float, initialAngle: Float): IAttitudeFilter =
            IAttitudeFilter.createAttitudeFilter(accX, accY, accZ, initialAngle)

    override fun createPositionWithParameters(nodeId: Long, mapUuid: String, buildingUuid: String): IGraphPosition =
            IGraphPosition.createPositionWithParameters(nodeId, mapUuid, buildingUuid)
}
