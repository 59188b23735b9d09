/*
 * Filters the raw discovery stream by an optional id pattern and keeps a flag, read by isActive,
 * that the stream's subscribe, error and completion hooks set and clear.
 */
package com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.filtered

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

internal class FilteredBleDiscoveryControllerImpl(bleDiscoveryController: BleDiscoveryController) : FilteredBleDiscoveryController {

    override var bssidFilter: Pattern? = null

    /**
     * The hooks sit above share(), so the flag is set once, when the first subscriber connects
     * upstream, not once per subscriber.
     */
    override val discoveredDevices: Observable<BleDiscoveryController.DiscoveredDevice> = bleDiscoveryController
            .discoveredDevices
            .doOnSubscribe { isActivated.set(true) }
            .doOnError { isActivated.set(false) }
            .doOnComplete { isActivated.set(false) }
            .filter { shouldBeKept(it) }
            .share()

    private val isActivated = AtomicBoolean(false)

    /**
     * Reflects the hooks above: set on subscription, cleared by the next completion or error event.
     */
    override val isActive: Boolean
        get() = isActivated.get()

    /**
     * A null filter keeps every device, and find() matches anywhere in the id, so the pattern AB
     * keeps the id 12AB34.
     */
    private fun shouldBeKept(device: BleDiscoveryController.DiscoveredDevice) =
            bssidFilter?.matcher(device.id)?.find() ?: true
}
