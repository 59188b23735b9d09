/*
 * Swaps in the factory's dummy telemetry reporter when telemetry reporting is off. The interval is
 * still passed to the parent module, and this class overrides no other provider.
 */
package com.estimote.proximity_sdk.dagger

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.common.Timer
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryReporter
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryReporterFactory

import java.util.concurrent.TimeUnit

internal class DummyTelemetryModule(
        reportIntervalValue: Long,
        reportIntervalUnit: TimeUnit
): TelemetryModule(reportIntervalValue, reportIntervalUnit) {
    override fun providesTelemetryReporter(analyticsCloud: AnalyticsCloud, timer: Timer): TelemetryReporter {
        return TelemetryReporterFactory().createDummy()
    }
}
