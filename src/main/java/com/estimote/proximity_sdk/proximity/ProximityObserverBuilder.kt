/*
 * Gathers proximity-observer settings in a configuration value. Each with-method replaces that
 * value with a modified copy and returns the builder for chaining, so the calls can come in any
 * order and a repeated setting keeps its last value. build() passes Dagger the context, the
 * credentials' app id and token, and the current configuration. It then has Dagger fill the
 * observer field and returns that field.
 */
package com.estimote.proximity_sdk.proximity

import android.app.Notification
import android.content.Context
import android.support.annotation.Keep

import com.estimote.proximity_sdk.dagger.Dagger
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.ScanPowerMode
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration

import javax.inject.Inject

@Keep
class ProximityObserverBuilder(
    private val applicationContext: Context,
    private val cloudCredentials: EstimoteCloudCredentials
) {

    /**
     * Starts from the defaults; only the fields a with-method names are changed, and every other
     * field keeps its default value.
     */
    private var configuration = ProximityObserverConfiguration.default()

    /**
     * Set only by Dagger.injectInTo in build(); reading it earlier throws, as any unset lateinit
     * property does.
     */
    @Inject
    internal lateinit var proximityObserver: ProximityObserver

    fun withLowPowerMode(): ProximityObserverBuilder {
        configuration = configuration.copy(scanPowerMode = ScanPowerMode.LOW_POWER)
        return this
    }

    fun withBalancedPowerMode(): ProximityObserverBuilder {
        configuration = configuration.copy(scanPowerMode = ScanPowerMode.BALANCED)
        return this
    }

    fun withLowLatencyPowerMode(): ProximityObserverBuilder {
        configuration = configuration.copy(scanPowerMode = ScanPowerMode.LOW_LATENCY)
        return this
    }

    fun withOnErrorAction(onErrorAction: (Throwable) -> Unit): ProximityObserverBuilder {
        configuration = configuration.copy(onErrorAction = onErrorAction)
        return this
    }

    fun withAnalyticsReportingDisabled(): ProximityObserverBuilder {
        configuration = configuration.copy(analyticsEnabled = false)
        return this
    }

    fun withTelemetryReportingDisabled(): ProximityObserverBuilder {
        configuration = configuration.copy(telemetryReportingEnabled = false)
        return this
    }

    fun withEstimoteSecureMonitoringDisabled(): ProximityObserverBuilder {
        configuration = configuration.copy(estimoteSecureMonitoringEnabled = false)
        return this
    }

    /**
     * Stores a function rather than a scanner, so getScannerWithForegroundService runs only when
     * that function is later invoked, using the notification captured here.
     */
    fun withScannerInForegroundService(notification: Notification): ProximityObserverBuilder {
        configuration = configuration.copy(
            scannerType = { getScannerWithForegroundService(notification) }
        )
        return this
    }

    @Deprecated("Since version 0.3.0 the telemetry reporting is enabled by default. Please use withTelemetryReportingDisabled() to disable it.")
    fun withTelemetryReporting(): ProximityObserverBuilder {
        configuration = configuration.copy(telemetryReportingEnabled = true)
        return this
    }

    /**
     * The graph must be created with this configuration before injection, and injection must
     * happen before proximityObserver is read. A with-call made after build() only reassigns this
     * builder's configuration, not the one already handed to Dagger.
     */
    fun build(): ProximityObserver {
        Dagger.create(
            applicationContext = applicationContext,
            appId = cloudCredentials.appId,
            appToken = cloudCredentials.appToken,
            configuration = configuration
        )
        Dagger.injectInTo(this)

        return proximityObserver
    }
}
