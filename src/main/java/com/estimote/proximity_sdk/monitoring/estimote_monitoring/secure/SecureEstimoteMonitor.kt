/*
 * Watches for Estimote Location beacons by running one monitoring use case per zone identifier
 * against a single shared stream of sightings. Zones are registered first. `start()` then merges
 * secure packets, resolved into `EstimoteLocation`, with plain location-scan packets. It runs
 * every registered use case on that stream and returns a handler that holds all their
 * subscriptions. Use cases are read only inside `start()`, so zones added afterwards are not run
 * by that handler.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring.secure

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringUseCase
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringZone
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.ScanPowerMode
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.ScanPowerMode.*
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

internal class SecureEstimoteMonitor(private val bluetoothScanner: BluetoothScanner,
                                     private val securePacketResolver: EstimoteLocationSecurePacketResolver,
                                     private val monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>,
                                     private var scanPowerMode: ScanPowerMode):
        EstimoteMonitor {

    private val monitoringUseCases = mutableListOf<MonitoringUseCase<EstimoteLocation>>()

    /**
     * Each identifier gets its own use case, and all of them share the zone's threshold formula
     * and actions. A zone with three identifiers adds three use cases, and one with none adds
     * nothing. Repeated identifiers add repeated use cases.
     */
    override fun addMonitoringZone(zone: MonitoringZone<String>): SecureEstimoteMonitor {
        zone.identifiers.forEach {
            monitoringUseCases.add(monitoringUseCaseFactory.create(
                    it,
                    zone.thresholdFormula,
                    zone.onEnterAction,
                    zone.onExitAction,
                    zone.onErrorAction
            ))
        }

        return this
    }

    override fun addMonitoringZones(vararg zones: MonitoringZone<String>): SecureEstimoteMonitor =
            apply { zones.forEach { addMonitoringZone(it) } }

    override fun addMonitoringZones(zones: List<MonitoringZone<String>>): SecureEstimoteMonitor =
            apply { zones.forEach { addMonitoringZone(it) } }

    override fun zoneBuilder(): EstimoteMonitoringZone.ModeBuilder = EstimoteMonitoringZone.ModeBuilder()

    override fun start(): EstimoteMonitor.Handler {
        // `share()` lets all use cases reuse one upstream subscription, so both Bluetooth scans
        // run once no matter how many use cases there are. Scanning starts at the first
        // subscription and stops when every subscriber has disposed.
        val estimoteLocationDevice = startEstimoteSecureScanResolving()
                .let(::mergeWithEstimoteLocationScan)
                .share()

        return runAllUseCasesAndCreateHandlerToDisposeThemAtOnce(estimoteLocationDevice)
    }

    /**
     * Only the resolved secure branch is moved to the io scheduler. Location-scan packets reach
     * the use cases on whatever thread the scanner calls back on.
     */
    private fun startEstimoteSecureScanResolving() =
            securePacketResolver.resolveEstimoteLocation(startEstimoteSecureScan())
                    .observeOn(Schedulers.io())

    /**
     * The scan starts lazily on subscription, and disposing the subscription calls `stop()`. A
     * scan error ends the merged stream, and with it every use case.
     */
    private fun startEstimoteSecureScan() = Observable.create<EstimoteSecure> { emitter ->
        bluetoothScanner.estimoteSecureScan()
                .applyScanPowerMode()
                .withOnPacketFoundAction { emitter.onNext(it) }
                .withOnScanErrorAction { emitter.onError(it) }
                .start()
                .apply { emitter.setCancellable { stop() } }
    }

    private fun mergeWithEstimoteLocationScan(observable: Observable<EstimoteLocation>) =
            observable.mergeWith(
                    Observable.create { emitter ->
                        bluetoothScanner.estimoteLocationScan()
                                .applyScanPowerMode()
                                .withOnPacketFoundAction { emitter.onNext(it) }
                                .withOnScanErrorAction { emitter.onError(it) }
                                .start()
                                .apply { emitter.setCancellable { stop() } }
                    }
            )

    /**
     * If no zones were added, the handler wraps an empty composite. In that case nothing
     * subscribes, and no scan is ever started.
     */
    private fun runAllUseCasesAndCreateHandlerToDisposeThemAtOnce(observable: Observable<EstimoteLocation>) =
            monitoringUseCases.fold(CompositeDisposable(),
                    operation = { compositeDisposable, monitoringUseCase ->
                        compositeDisposable.add(monitoringUseCase.run(observable))
                        compositeDisposable
                    })
                    .let { EstimoteMonitor.Handler(it) }

    /**
     * The power mode is read when the launcher is built, which happens at subscription time, not
     * at construction.
     */
    private fun BluetoothScanner.EstimoteLocationScannerScanLauncher.applyScanPowerMode() =
            when (scanPowerMode) {
                LOW_LATENCY -> withLowLatencyPowerMode()
                BALANCED -> withBalancedPowerMode()
                LOW_POWER -> withLowPowerMode()
            }

    private fun BluetoothScanner.EstimoteSecureScannerScanLauncher.applyScanPowerMode() =
            when (scanPowerMode) {
                LOW_LATENCY -> withLowLatencyPowerMode()
                BALANCED -> withBalancedPowerMode()
                LOW_POWER -> withLowPowerMode()
            }
}
