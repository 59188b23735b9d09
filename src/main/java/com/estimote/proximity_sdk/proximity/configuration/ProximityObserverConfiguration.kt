/*
 * Holds the settings for a proximity observer: telemetry and analytics switches, secure
 * monitoring, scan power mode, scanner choice, exit timeout and error handling. default() builds a
 * complete instance, and because this is a data class, copy() can derive variants from it with
 * single fields changed.
 */
package com.estimote.proximity_sdk.proximity.configuration

import android.util.Log
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.ScanPowerMode
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory
import java.util.concurrent.TimeUnit

data class ProximityObserverConfiguration(val telemetryReportingEnabled: Boolean,
                                          val telemetryReportingIntervalValue: Long,
                                          val telemetryReportingIntervalUnit: TimeUnit,
                                          val analyticsEnabled: Boolean,
                                          val estimoteSecureMonitoringEnabled: Boolean,
                                          val scanPowerMode: ScanPowerMode,
                                          val scannerType: EstimoteBluetoothScannerFactory.() -> BluetoothScanner,
                                          val exitTimeoutValue: Long,
                                          val exitTimeoutUnit: TimeUnit,
                                          var onErrorAction: (Throwable) -> Unit
) {

    companion object {
        fun default(): ProximityObserverConfiguration {
            return ProximityObserverConfiguration(
                    telemetryReportingEnabled = true,
                    telemetryReportingIntervalValue = 10,
                    telemetryReportingIntervalUnit = TimeUnit.MINUTES,
                    analyticsEnabled = true,
                    estimoteSecureMonitoringEnabled = true,
                    scanPowerMode = ScanPowerMode.BALANCED,
                    scannerType = { this.simpleScanner },
                    exitTimeoutValue = 30,
                    exitTimeoutUnit = TimeUnit.SECONDS,
                    onErrorAction = { Log.e("EstimoteProximitySDK", "Error: ${it.message}") }
                    )
        }
    }
}
