/*
 * Groups BLE scan options, defaulting to no report delay, balanced scan mode and aggressive match
 * mode.
 */
package com.galrivo.android.location.modules.fingerprinting.config

import android.bluetooth.le.ScanSettings

public data class BleDiscoveryConfig(
    public val scanReportDelay: Long = 0L,
    public val scanMode: Int = ScanSettings.SCAN_MODE_BALANCED,
    public val matchMode: Int = ScanSettings.MATCH_MODE_AGGRESSIVE,
)
