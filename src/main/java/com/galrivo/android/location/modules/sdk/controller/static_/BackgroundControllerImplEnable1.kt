/*
 * A no-op handler for discovered BLE devices, for places where a discovery callback is required.
 */
package com.galrivo.android.location.modules.sdk.controller.static_

import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController

internal object IgnoreDiscoveredDevice : ((BleDiscoveryController.DiscoveredDevice) -> Unit) {
    override fun invoke(it: BleDiscoveryController.DiscoveredDevice) {
    }
}
