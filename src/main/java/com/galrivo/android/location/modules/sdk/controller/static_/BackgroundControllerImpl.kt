/*
 * Switches background proximity through the factory's settings flag and its background job setup,
 * setting the flag before touching the job in both directions. LocationFactory is looked up only
 * inside each call and never at construction.
 */
package com.galrivo.android.location.modules.sdk.controller.static_

import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.controller.static_.BackgroundController

internal class BackgroundControllerImpl : BackgroundController {

    /**
     * Schedules the scan job and scans once right away; a scan that finds no known beacon, or
     * that can't run, ends quietly.
     */
    override fun enable() {
        val locationFactory = LocationFactory.instance
        locationFactory.proximitySettings.backgroundEnabled.set(true)
        locationFactory.backgroundJobSetup.enable()
        // Each discovered device is handed to IgnoreDiscoveredDevice.
        locationFactory.backgroundBleScanner.start().subscribe(onError = {}, onNext = IgnoreDiscoveredDevice)
    }

    override fun disable() {
        val locationFactory = LocationFactory.instance
        locationFactory.proximitySettings.backgroundEnabled.set(false)
        locationFactory.backgroundJobSetup.disable()
    }
}
