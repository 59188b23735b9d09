/*
 * Narrows a raw discovery controller's devices by an id pattern. LocationFactory wraps each of the
 * balanced and low-power raw controllers in one.
 */
package com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.filtered

import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController
import java.util.regex.Pattern

/**
 * The devices of a discovery controller whose ids match bssidFilter (all while it is null).
 */
internal interface FilteredBleDiscoveryController : BleDiscoveryController {
    /**
     * A mutable java.util.regex pattern, so the filter can be replaced while the controller runs.
     */
    var bssidFilter: Pattern?
    val isActive: Boolean
}
