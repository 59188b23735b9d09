/*
 * Delegates everything to the wrapped observer except start. start pairs the observation with a
 * telemetry reporting run and returns a handler that ends both.
 */
package com.estimote.proximity_sdk.telemetry_reporter

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.proximity_sdk.proximity.ProximityObserver
import io.reactivex.Observable

/**
 * A proximity observer that, while it observes, also scans for the beacons' telemetry and hands it
 * to the telemetry reporter. Everything else is the wrapped observer's.
 */
internal class TelemetryProximityObserverWrapper(
        private val proximityObserver: ProximityObserver,
        private val bluetoothScanner: BluetoothScanner,
        private val telemetryReporter: TelemetryReporter
) : ProximityObserver by proximityObserver {

    override fun start(): ProximityObserver.Handler {
        val observation = proximityObserver.start()
        // A scan starts only if the reporter subscribes; DummyTelemetryReporter never does.
        val reporting = telemetryReporter.reportTelemetry(telemetryScan())
        return object : ProximityObserver.Handler {
            override fun stop() {
                // Disposing the reporting cancels the emitter, which stops the scan before
                // observation stops.
                reporting.dispose()
                observation.stop()
            }
        }
    }

    private fun telemetryScan() = Observable.create<EstimoteTelemetryFull> { emitter ->
        bluetoothScanner.estimoteTelemetryFullScan()
                .withLowPowerMode()
                .withOnPacketFoundAction { emitter.onNext(it) }
                .withOnScanErrorAction { emitter.onError(it) }
                .start()
                .apply { emitter.setCancellable { stop() } }
    }
}
