/*
 * Builds telemetry reporters: either a timer-driven one that reports to the analytics cloud at the
 * given interval, or a dummy one.
 */
package com.estimote.proximity_sdk.telemetry_reporter

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.common.Timer
import java.util.concurrent.TimeUnit

internal class TelemetryReporterFactory {

    /**
     * Parameter order differs from the constructor's, where the timer comes before the interval
     * value and unit.
     */
    fun create(analyticsCloud: AnalyticsCloud, reportIntervalValue: Long, reportIntervalUnit: TimeUnit, timer: Timer) =
            RxTelemetryReporter(analyticsCloud, timer, reportIntervalValue, reportIntervalUnit)

    fun createDummy() = DummyTelemetryReporter()

}
