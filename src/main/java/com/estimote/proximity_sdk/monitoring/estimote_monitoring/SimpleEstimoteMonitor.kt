/*
 * Turns monitoring zones into monitoring use cases, one per zone identifier, and runs them all
 * against a single Estimote location scan. Zones must be added before start(), because start()
 * reads the use case list at that moment. start() wraps the Bluetooth scanner in an Observable,
 * shares it among the use cases, and gathers their subscriptions into one CompositeDisposable. The
 * handler returned by start() wraps that CompositeDisposable. The stored scanPowerMode selects the
 * scanner's power setting.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringUseCase
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class SimpleEstimoteMonitor(private val bluetoothScanner: BluetoothScanner,
                            private val monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>,
                            private var scanPowerMode: ScanPowerMode) : EstimoteMonitor {

    /**
     * Duplicate identifiers across zones are not merged, so each one adds its own use case.
     */
    private var monitoringUseCases: MutableList<MonitoringUseCase<EstimoteLocation>> = mutableListOf()

    override fun addMonitoringZone(zone: MonitoringZone<String>): SimpleEstimoteMonitor {
        zone.identifiers.forEach {
            // A zone with three identifiers adds three use cases, and all three share the zone's
            // threshold formula and its enter, exit and error actions.
            monitoringUseCases.add(monitoringUseCaseFactory.create(it, zone.thresholdFormula, zone.onEnterAction, zone.onExitAction, zone.onErrorAction))
        }
        return this
    }

    override fun addMonitoringZones(vararg zones: MonitoringZone<String>): SimpleEstimoteMonitor {
        zones.forEach { addMonitoringZone(it) }
        return this
    }

    override fun addMonitoringZones(zones: List<MonitoringZone<String>>): SimpleEstimoteMonitor {
        zones.forEach { addMonitoringZone(it) }
        return this
    }

    override fun zoneBuilder(): EstimoteMonitoringZone.ModeBuilder =
            EstimoteMonitoringZone.ModeBuilder()

    // A single shared scan feeds every monitoring use case.
    override fun start(): EstimoteMonitor.Handler =
            startEstimoteLocationScan(bluetoothScanner)
                    .share()
                    .let { runAllUseCasesAndCreateHandlerToDisposeThemAtOnce(it) }

    /**
     * Observable.create runs this block for each subscription; share() in start() keeps that to
     * one live scanner at a time.
     */
    private fun startEstimoteLocationScan(bluetoothScanner: BluetoothScanner): Observable<EstimoteLocation> =
            Observable.create<EstimoteLocation> { emitter ->
                bluetoothScanner.estimoteLocationScan()
                        .applyScanPowerMode()
                        .withOnPacketFoundAction {
                            emitter.onNext(it)
                        }
                        .withOnScanErrorAction {
                            emitter.onError(it)
                        }
                        .start()
                        .let {
                            // When the last subscriber disposes, the scan stops here.
                            emitter.setCancellable { it.stop() }
                        }
            }

    private fun runAllUseCasesAndCreateHandlerToDisposeThemAtOnce(observable: Observable<EstimoteLocation>): EstimoteMonitor.Handler =
            CompositeDisposable()
                    .apply { monitoringUseCases.forEach { add(it.run(observable)) } }
                    .let { EstimoteMonitor.Handler(it) }

    private fun BluetoothScanner.EstimoteLocationScannerScanLauncher.applyScanPowerMode(): BluetoothScanner.ScannerScanLauncher<EstimoteLocation> =
            when (scanPowerMode) {
                ScanPowerMode.LOW_LATENCY ->
                    withLowLatencyPowerMode()
                ScanPowerMode.BALANCED ->
                    withBalancedPowerMode()
                ScanPowerMode.LOW_POWER ->
                    withLowPowerMode()
            }
}
