/*
 * Builds the observer stack. A ProximityObservationUseCase joins the monitor, repository and
 * analytics reporter, an EstimoteProximityObserver drives that use case, and a
 * TelemetryProximityObserverWrapper around it adds the scanner and the telemetry reporter. Both
 * the use case and the observer receive the same configuration.onErrorAction. Under
 * ProximityObserverScope each provider runs once per component, so the wrapped observer and the
 * use case it holds are shared.
 */
package com.estimote.proximity_sdk.dagger

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.proximity.EstimoteProximityObserver
import com.estimote.proximity_sdk.proximity.ProximityObservationUseCase
import com.estimote.proximity_sdk.proximity.ProximityObserver
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration
import com.estimote.proximity_sdk.proximity.repository.ProximityRepository
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryProximityObserverWrapper
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryReporter

import dagger.Module
import dagger.Provides

@Module
@ProximityObserverScope
internal open class ProximityObserverModule(
    private val configuration: ProximityObserverConfiguration
) {

    @Provides
    @ProximityObserverScope
    fun provideEstimoteProximityUseCase(
        monitor: EstimoteMonitor,
        proximityRepository: ProximityRepository,
        proximityAnalyticsReporter: ProximityAnalyticsReporter
    ) =
        ProximityObservationUseCase(
            monitor, proximityRepository, proximityAnalyticsReporter, configuration.onErrorAction
        )

    /**
     * Open so a subclass module can replace the observer; callers get the telemetry wrapper rather
     * than the bare EstimoteProximityObserver.
     */
    @Provides
    @ProximityObserverScope
    open fun provideEstimoteProximityObserver(
        proximityObservationUseCase: ProximityObservationUseCase,
        bluetoothScanner: BluetoothScanner,
        telemetryReporter: TelemetryReporter
    ): ProximityObserver =
        TelemetryProximityObserverWrapper(
            EstimoteProximityObserver(proximityObservationUseCase, configuration.onErrorAction),
            bluetoothScanner,
            telemetryReporter
        )
}
