package com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw

import com.galrivo.android.common.reactive.Observable

/**
 * Provide information about devices that are currently present in the discovery range.
 */
interface BleDiscoveryController {

    /**
     * A [Observable] providing devices that were discovered by scanning callback.
     * A [DiscoveredDevice] represents a device that was discovered in scan process.
     */
    val discoveredDevices: Observable<DiscoveredDevice>

    /**
     * Represents a device along with RSSI provided as a measurement.
     *
     * @param rssi signal level in dbm.
     */
    data class DiscoveredDevice(val id: String, val address: String, val name: String?, val rssi: Int)

}
