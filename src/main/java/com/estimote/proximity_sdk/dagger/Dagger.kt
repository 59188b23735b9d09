/*
 * Holds the app-wide dependency graph for the proximity observer and injects it into builders.
 * create assembles the component, choosing between real and dummy modules from the configuration
 * flags, and stores the result in a companion field that injectInTo reads. create must therefore
 * run before injectInTo, and each later call to create replaces the stored graph.
 */
package com.estimote.proximity_sdk.dagger

import android.content.Context

import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration

internal class Dagger private constructor(applicationContext: Context, appId: String, appToken: String,
                                          configuration: ProximityObserverConfiguration) {

    private var proximityObserverComponent: ProximityObserverComponent? = null

    /**
     * All modules are chosen here, once. A configuration flag changed afterwards has no effect
     * until create is called again.
     */
    init {
        proximityObserverComponent =
                DaggerProximityObserverComponent.builder()
                        .proximityObserverModule(ProximityObserverModule(configuration))
                        .analyticsModule(chooseAnalyticsModule(applicationContext, configuration))
                        .cloudModule(CloudModule(applicationContext, appId, appToken))
                        .telemetryModule(chooseTelemetryModule(configuration))
                        .secureMonitorModule(chooseMonitorModule(applicationContext, configuration))
                        .repositoryModule(RepositoryModule(applicationContext))
                        .build()
    }

    /**
     * Both branches receive the same interval, so turning reporting off keeps the interval
     * settings and only swaps the module.
     */
    private fun chooseTelemetryModule(configuration: ProximityObserverConfiguration) =
            if (configuration.telemetryReportingEnabled)
                TelemetryModule(configuration.telemetryReportingIntervalValue, configuration.telemetryReportingIntervalUnit)
            else DummyTelemetryModule(configuration.telemetryReportingIntervalValue, configuration.telemetryReportingIntervalUnit)

    private fun chooseAnalyticsModule(applicationContext: Context, configuration: ProximityObserverConfiguration) =
            if (configuration.analyticsEnabled)
                AnalyticsModule(applicationContext)
            else DummyAnalyticsModule(applicationContext)

    /**
     * With secure monitoring off, NotSecureMonitorModule is used instead, and it takes the same
     * context and configuration.
     */
    private fun chooseMonitorModule(applicationContext: Context, configuration: ProximityObserverConfiguration) =
            if (configuration.estimoteSecureMonitoringEnabled)
                SecureMonitorModule(applicationContext, configuration)
            else NotSecureMonitorModule(applicationContext, configuration)

    companion object {
        private var instance: Dagger? = null

        fun create(applicationContext: Context, appId: String, appToken: String,
                   configuration: ProximityObserverConfiguration): Dagger {
            instance = Dagger(applicationContext, appId, appToken, configuration)
            return instance!!
        }

        // Throws IllegalStateException when create has never been called.
        private val DAGGER: Dagger
            get() = instance ?: throw IllegalStateException("Dagger needs to be initialized first!")

        fun injectInTo(proximityObserverBuilder: ProximityObserverBuilder) =
                DAGGER.proximityObserverComponent?.inject(proximityObserverBuilder)
    }
}
