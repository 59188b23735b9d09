/*
 * Swaps the secure Estimote monitor for a SimpleEstimoteMonitor and keeps every other binding of
 * SecureMonitorModule, so the scanner and the monitoring use case factory still come from the
 * parent. The configuration is held in its own private property because the parent's is private.
 */
package com.estimote.proximity_sdk.dagger

import android.content.Context

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.SimpleEstimoteMonitor
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration

internal class NotSecureMonitorModule(
    applicationContext: Context,
    private val configuration: ProximityObserverConfiguration
) : SecureMonitorModule(applicationContext, configuration) {

    /**
     * Narrows the return type to SimpleEstimoteMonitor and builds it only from the scanner, the
     * factory and the configured scan power mode; the resolver parameter keeps the parent's
     * signature.
     */
    override fun provideEstimoteMonitor(
        bluetoothScanner: BluetoothScanner,
        monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>,
        securePacketResolver: EstimoteLocationSecurePacketResolver
    ): SimpleEstimoteMonitor =
        SimpleEstimoteMonitor(
            bluetoothScanner, monitoringUseCaseFactory, configuration.scanPowerMode
        )
}
