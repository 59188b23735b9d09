/*
 * Supplies the scanning side of the graph: a BluetoothScanner, a factory for monitoring use cases
 * keyed by String over EstimoteLocation packets, and a SecureEstimoteMonitor built from both plus
 * a secure packet resolver taken from elsewhere in the graph. Every setting is read from the
 * ProximityObserverConfiguration given at construction. The providers are open so a subclass such
 * as NotSecureMonitorModule can replace one of them.
 */
package com.estimote.proximity_sdk.dagger

import android.content.Context

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.secure.SecureEstimoteMonitor
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory

import dagger.Module
import dagger.Provides

@Module
@ProximityObserverScope
internal open class SecureMonitorModule(
    private val applicationContext: Context,
    private val configuration: ProximityObserverConfiguration
) {

    /**
     * scannerType is applied to a factory built on the application context, so the configuration
     * chooses which scanner that factory makes.
     */
    @Provides
    @ProximityObserverScope
    open fun provideBluetoothScanner(): BluetoothScanner =
        configuration.scannerType(EstimoteBluetoothScannerFactory(applicationContext))

    /**
     * The configured exit timeout value and unit are passed unchanged to the use case factory.
     */
    @Provides
    @ProximityObserverScope
    open fun provideEstimoteMonitoringUseCaseFactory(): MonitoringUseCaseFactory<String, EstimoteLocation> =
        EstimoteMonitoringUseCaseFactory(configuration.exitTimeoutValue, configuration.exitTimeoutUnit)

    @Provides
    @ProximityObserverScope
    open fun provideEstimoteMonitor(
        bluetoothScanner: BluetoothScanner,
        monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>,
        securePacketResolver: EstimoteLocationSecurePacketResolver
    ): EstimoteMonitor =
        SecureEstimoteMonitor(
            bluetoothScanner, securePacketResolver, monitoringUseCaseFactory, configuration.scanPowerMode
        )
}
