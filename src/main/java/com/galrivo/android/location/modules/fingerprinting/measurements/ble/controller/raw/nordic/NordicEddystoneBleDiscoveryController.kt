/*
 * Runs a Nordic compat BLE scan while the shared stream has a subscriber, and pushes every single
 * or batched ScanResult into an Observable. Each result goes through the Eddystone parser, and
 * results it rejects are dropped, so subscribers get only parsed devices. When the last subscriber
 * disposes, share() cancels the emitter, and that stops the scan.
 */
package com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.nordic

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.filterNotNull
import com.galrivo.android.location.modules.fingerprinting.config.BleDiscoveryConfig
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

internal class NordicEddystoneBleDiscoveryController(bleDiscoveryConfig: BleDiscoveryConfig) : BleDiscoveryController {

    private val bluetoothLeScanner: BluetoothLeScannerCompat = BluetoothLeScannerCompat.getScanner()

    /**
     * Hardware batching is turned off. With a nonzero report delay from the config, results arrive
     * through onBatchScanResults instead of onScanResult.
     */
    private val scanSettings: ScanSettings = ScanSettings.Builder()
            .setMatchMode(bleDiscoveryConfig.matchMode)
            .setScanMode(bleDiscoveryConfig.scanMode)
            .setReportDelay(bleDiscoveryConfig.scanReportDelay)
            .setUseHardwareBatchingIfSupported(false)
            .build()

    private val rawDiscoveredDevices: Observable<ScanResult> = Observable.create { emitter ->
        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                emitter.onNext(result)
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                super.onBatchScanResults(results)
                results.forEach {
                    emitter.onNext(it)
                }
            }
        }

        // This is registered before startScan, so disposing the emitter stops the scan bound to
        // this same callback.
        emitter.setCancellable { bluetoothLeScanner.stopScan(scanCallback) }

        // No scan filters are passed, so every advertisement is reported, and the parser discards
        // the non-Eddystone ones later.
        bluetoothLeScanner.startScan(null, scanSettings, scanCallback)
    }

    override val discoveredDevices: Observable<BleDiscoveryController.DiscoveredDevice> = rawDiscoveredDevices
            .map { toDiscoveredDevice(it) }
            .filterNotNull()
            .share()

    private val eddystoneBeaconParser = EddystoneBeaconParser()

    /**
     * Returns null for beacons the parser rejects with InvalidBeacon, and filterNotNull then
     * removes them. Any other exception reaches the stream as an error.
     */
    private fun toDiscoveredDevice(scanResult: ScanResult): BleDiscoveryController.DiscoveredDevice? {
        return try {
            eddystoneBeaconParser.getDiscoveredDevice(scanResult)
        } catch (e: EddystoneBeaconParser.InvalidBeacon) {
            // results that are not valid Eddystone beacons are skipped
            null
        }
    }
}
