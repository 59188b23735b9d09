/*
 * Supplies a system-backed Timer and a TelemetryReporter built from the analytics cloud, that
 * timer and the report interval given at construction, one of each per component.
 */
package com.estimote.proximity_sdk.dagger

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.common.Timer
import com.estimote.proximity_sdk.telemetry_reporter.SystemTimer
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryReporter
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryReporterFactory

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

@Module
@ProximityObserverScope
internal open class TelemetryModule(
    private val reportIntervalValue: Long,
    private val reportIntervalUnit: TimeUnit
) {

    @Provides
    @ProximityObserverScope
    fun providesTimer(): Timer =
        SystemTimer()

    /**
     * Open so a subclass module can supply another reporter; the timer provider is not open and
     * stays SystemTimer.
     */
    @Provides
    @ProximityObserverScope
    open fun providesTelemetryReporter(analyticsCloud: AnalyticsCloud, timer: Timer): TelemetryReporter =
        TelemetryReporterFactory().create(analyticsCloud, reportIntervalValue, reportIntervalUnit, timer)
}
