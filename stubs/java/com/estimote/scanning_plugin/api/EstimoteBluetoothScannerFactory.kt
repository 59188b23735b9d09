// Stand-in for the Estimote scanning plugin (not served): scanners and triggers that take their
// packets from EstimoteRadio instead of the Bluetooth hardware. Only the members the SDK calls.
package com.estimote.scanning_plugin.api

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.BluetoothScanner.ScannerScanLauncher
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.ScanHandler

class EstimoteBluetoothScannerFactory(@Suppress("UNUSED_PARAMETER") context: Context) {

    val simpleScanner: BluetoothScanner
        get() = RadioScanner()

    /** The foreground service only keeps a real scan alive; the packets come the same way. */
    fun getScannerWithForegroundService(notification: Notification): BluetoothScanner = RadioScanner()

    val triggerConfigurator = TriggerConfigurator()

    class TriggerConfigurator internal constructor() {
        fun onEstimoteLocationDetected() = PowerMode()
    }

    class PowerMode internal constructor() {
        fun withLowPowerMode() = Target()
    }

    class Target internal constructor() {
        fun trigger(pendingIntent: PendingIntent) = Trigger(pendingIntent)
    }

    class Trigger internal constructor(private val pendingIntent: PendingIntent) {
        private var onlyOnFirstPacket = false

        fun withOnlyOnFirstPacket() = apply { onlyOnFirstPacket = true }

        fun start(): ScanHandler {
            lateinit var stop: () -> Unit
            stop = EstimoteRadio.listen { packet ->
                if (packet is EstimoteLocation) {
                    if (onlyOnFirstPacket) stop()
                    pendingIntent.send()
                }
            }
            return object : ScanHandler {
                override fun stop() = stop()
            }
        }
    }

    private class RadioScanner : BluetoothScanner {
        override fun estimoteLocationScan(): BluetoothScanner.EstimoteLocationScannerScanLauncher =
            object : BluetoothScanner.EstimoteLocationScannerScanLauncher, Modes<EstimoteLocation>(EstimoteLocation::class.java) {}

        override fun estimoteSecureScan(): BluetoothScanner.EstimoteSecureScannerScanLauncher =
            object : BluetoothScanner.EstimoteSecureScannerScanLauncher, Modes<EstimoteSecure>(EstimoteSecure::class.java) {}

        override fun estimoteTelemetryFullScan(): BluetoothScanner.EstimoteTelemetryFullScannerScanLauncher =
            object : BluetoothScanner.EstimoteTelemetryFullScannerScanLauncher, Modes<EstimoteTelemetryFull>(EstimoteTelemetryFull::class.java) {}
    }

    /** The radio stand-in hears every packet whatever the power mode. */
    private abstract class Modes<T>(private val type: Class<T>) : BluetoothScanner.PowerModeScanLauncher<T> {
        override fun withLowLatencyPowerMode(): ScannerScanLauncher<T> = Launcher(type)
        override fun withBalancedPowerMode(): ScannerScanLauncher<T> = Launcher(type)
        override fun withLowPowerMode(): ScannerScanLauncher<T> = Launcher(type)
    }

    private class Launcher<T>(private val type: Class<T>) : ScannerScanLauncher<T> {
        private var onPacketFound: (T) -> Unit = {}

        override fun withOnPacketFoundAction(action: (T) -> Unit) = apply { onPacketFound = action }

        /**
         * The action is dropped here, so it never runs; the real plugin calls it when a scan
         * fails.
         */
        override fun withOnScanErrorAction(action: (Throwable) -> Unit) = this

        override fun start(): ScanHandler {
            val stop = EstimoteRadio.listen { packet -> if (type.isInstance(packet)) onPacketFound(type.cast(packet)) }
            return object : ScanHandler {
                override fun stop() = stop()
            }
        }
    }
}
