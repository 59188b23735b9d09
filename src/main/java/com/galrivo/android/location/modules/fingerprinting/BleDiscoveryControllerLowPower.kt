/*
 * Builds a new NordicEddystoneBleDiscoveryController on each invoke, configured with the low-power
 * BLE discovery config from the LocationFactory singleton.
 */
package com.galrivo.android.location.modules.fingerprinting

import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.nordic.NordicEddystoneBleDiscoveryController

internal object BleDiscoveryControllerLowPower : () -> NordicEddystoneBleDiscoveryController {

    override fun invoke() = NordicEddystoneBleDiscoveryController(
        LocationFactory.getInstance().getBleDiscoveryConfigLowPower()
    )
}
