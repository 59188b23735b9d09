/*
 * Builds a simulated phone for positioning tests on top of Robolectric shadows. The constructor
 * points the SDK's API and tracking URLs at a local map server, configures the SDK with a token
 * that server accepts, resets LocationFactory, and turns on Bluetooth LE, the location permissions
 * and GPS. Tests then feed it sensor readings and beacon advertisements, and each one is followed
 * by idling the main looper so the app's handlers run. Services the SDK asks to start are built
 * here and tracked, so that destroyServices and close can tear them down. Close also shuts the
 * server and clears the URL properties.
 */
package com.galrivo.android.location

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.Looper
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.common.sdk.listeners.position.OnPositionChangedListener
import com.galrivo.android.location.modules.location.service.impl.ForegroundPositioningService
import com.galrivo.android.location.sdk.GalrivoLocationSdk
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import standin.MapApiServer

/**
 * A device for the positioning tests: the stand-in platform, Bluetooth on with the permissions
 * granted, and the sensors and beacons that a test makes.
 */
class PositioningDevice : AutoCloseable {

    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the server pick a free port, and the token embeds that port.
     */
    val server = MapApiServer(0)
    val token = "token-${server.port()}"
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Sensor timestamps are in nanoseconds; each reading adds 100 ms, so timestamps strictly
     * increase.
     */
    private var sensorTime = 1_000_000_000L
    private val services = mutableListOf<ServiceController<ForegroundPositioningService>>()

    init {
        server.addToken(token)
        // The SDK is pointed at the local server through system properties, which close clears
        // again.
        System.setProperty("galrivo.api.url", server.url())
        System.setProperty("galrivo.tracking.url", server.url())
        GalrivoSdk.initContext(app)
        GalrivoSdk.configure(token)
        // Drops any location state that an earlier device left in the factory.
        LocationFactory.reset()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /**
     * Registers shadow sensors of each type so that getDefaultSensor in sense can find them; a
     * type that was never added has no default sensor.
     */
    fun addSensors(vararg types: Int) = types.forEach { shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(it)) }

    /** A reading of a sensor, 100 ms after the previous one. */
    fun sense(type: Int, vararg values: Float) {
        sensorTime += 100_000_000L
        val sensor = sensorManager.getDefaultSensor(type)
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(sensorTime).build(), sensor)
        idle()
    }

    /**
     * The number of listeners on the sensor manager, which shows whether positioning has started
     * or stopped listening.
     */
    fun listeningSensors() = shadowOf(sensorManager).listeners.size

    /**
     * An Eddystone-UID advertisement of a beacon (the account's, unless another namespace is
     * given) heard by the running scans, or by the next scan to start.
     */
    fun beacon(instance: Int, rssi: Int, namespace: String = "edd1ebeac04e5defa017") {
        // The id is the 20-hex-digit namespace followed by the instance as 12 hex digits, which
        // chunked(2) turns into 16 bytes.
        val id = namespace + "%012x".format(instance)
        val frame = byteArrayOf(0x17, 0x16, 0xAA.toByte(), 0xFE.toByte(), 0x00, 0xE7.toByte()) +
                id.chunked(2).map { it.toInt(16).toByte() } + byteArrayOf(0, 0)
        val advertisement = byteArrayOf(0x02, 0x01, 0x06, 0x03, 0x03, 0xAA.toByte(), 0xFE.toByte()) + frame
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // The device address ends in the instance number, so each instance gets its own address.
        val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:44:%02X".format(instance)),
                ScanRecord.parseFromBytes(advertisement), rssi, System.nanoTime())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // With no scan running, the result is queued on the shadow scanner for the next scan to
        // start; otherwise it goes straight to every running scan's callback.
        if (scanner.scanCallbacks.isEmpty()) {
            scanner.addScanResult(result)
        } else {
            scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        }
        idle()
    }

    /** Creates the positioning service that the SDK asked to start, as the system would. */
    fun startedService() {
        // Takes the next service start the application recorded; the assert fails if the SDK
        // started anything other than the positioning service.
        val intent: Intent = shadowOf(app).nextStartedService
        assertEquals(ForegroundPositioningService::class.java.name, intent.component!!.className)
        // Only create() runs, as the system would on start; the controller is kept so that destroy
        // can run later.
        services.add(Robolectric.buildService(ForegroundPositioningService::class.java, intent).create())
    }

    fun destroyServices() {
        services.forEach { it.destroy() }
        services.clear()
    }

    /** One foreground run, which synchronises the account's beacons, events and radio maps. */
    fun synchronise() {
        val sdk = GalrivoLocationSdk.instance()
        sdk.onPositionChangedListener = OnPositionChangedListener {}
        startedService()
        // Runs until the SDK reports DETERMINING_LOCATION, then removes the listener and destroys
        // the service, so the next run starts without one.
        waitUntil { sdk.state().current() == GalrivoLocationSdkState.DETERMINING_LOCATION }
        sdk.onPositionChangedListener = null
        destroyServices()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitUntil(condition: () -> Boolean) {
        // Polls every 10 ms and idles the main looper each time, so callbacks posted from other
        // threads run; after 60 s it fails with "timed out".
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    override fun close() {
        // The SDK instance is shared, so its listeners are cleared here rather than left for the
        // next device.
        GalrivoLocationSdk.instance().onPositionChangedListener = null
        GalrivoLocationSdk.instance().onHeadingChangedListener = null
        destroyServices()
        server.close()
        System.clearProperty("galrivo.api.url")
        System.clearProperty("galrivo.tracking.url")
    }

    companion object {
        /** The stand-in's beacons: 1 in Hall A, 2 in the kitchen, 3 in the server room. */
        const val KITCHEN_LATITUDE = 52.23015
        const val KITCHEN_LONGITUDE = 21.01045
    }
}
