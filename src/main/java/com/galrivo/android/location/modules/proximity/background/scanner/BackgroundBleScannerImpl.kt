/*
 * Builds a short background scan as one stream: the proximity settings are checked, location
 * requirements are requested, then low-power BLE discovery is narrowed to devices matching the
 * configured beacon regex. The first match starts the background service and is emitted to the
 * caller. All collaborators come from the LocationFactory singleton when the scanner is created.
 */
package com.galrivo.android.location.modules.proximity.background.scanner

import android.util.Log
import com.galrivo.android.common.model.BeaconRegex
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController
import com.galrivo.android.location.modules.location.BackgroundServiceController
import com.galrivo.android.location.modules.location.requirements.LocationRequirementsHelper
import com.galrivo.android.location.modules.proximity.background.settings.ProximitySettings
import java.util.concurrent.TimeUnit

/**
 * Uses short BLE scanner (only few seconds). During scan:
   1. Assert proximity settings.
   2. Require location requirements.
   3. Scan for known beacons.
   4. Timeout for 4 seconds. If not found -> finish job and try again later.
   5. If found -> start sticky background service + finish job.
 */
class BackgroundBleScannerImpl : BackgroundBleScanner {

    companion object {
        /**
         * Seconds to wait for a known beacon before the scan gives up.
         */
        private const val FIRST_BEACON_TIMEOUT_SECONDS = 4L
    }

    private val measurementsController: BleDiscoveryController = LocationFactory.getInstance().bleDiscoveryControllerLowPower
    private val locationRequirementsHelper: LocationRequirementsHelper = LocationFactory.getInstance().locationReqirementsHelper
    private val proximitySettings: ProximitySettings = LocationFactory.getInstance().proximitySettings
    private val backgroundServiceController: BackgroundServiceController = LocationFactory.getInstance().backgroundServiceController

    /**
     * Because this is lazy, the regex is read only when the first discovered device is filtered.
     * After that it stays fixed for the scanner's lifetime.
     */
    private val knownBeacons: BeaconRegex by lazy { BeaconRegex(proximitySettings.getBeaconRegex().orNull) }

    override fun start(): Observable<BleDiscoveryController.DiscoveredDevice> {
        return assertProximitySettings()
                .onCompleteNext(locationRequirementsHelper.require())
                .onCompleteNext(scan())
    }

    private fun assertProximitySettings(): Observable<Unit> {
        return Observable.create {
            // A background flag that was never stored counts as disabled.
            if (!proximitySettings.getBackgroundEnabled().getOrDefault(false)) {
                it.onError(IllegalStateException("Background is disabled"))
                return@create
            }
            if (!proximitySettings.getBeaconRegex().isSet) {
                it.onError(IllegalStateException("Beacon regex is not set"))
                return@create
            }

            it.onNext(Unit)
            it.onComplete()
        }
    }

    private fun scan(): Observable<BleDiscoveryController.DiscoveredDevice> {
        return measurementsController.discoveredDevices
                .filter { isKnownBeacon(it) }
                .timeout(FIRST_BEACON_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .completeOnError()
                .first()
                .doOnNext {
                    // Because of first(), this runs for the single first match only, so the
                    // service is started once per scan.
                    Log.d("BACKGROUND-SCAN", "starting sticky service")
                    backgroundServiceController.start()
                }
    }

    /**
     * A null result from the regex check is treated as not known, so the filter drops that device.
     */
    private fun isKnownBeacon(it: BleDiscoveryController.DiscoveredDevice): Boolean = knownBeacons.isKnownBssid(it.id) ?: false

}
