/*
 * Sends the scan's telemetry through per-beacon throttling into analytics posts until the
 * Disposable is disposed.
 */
package com.estimote.proximity_sdk.telemetry_reporter

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.common.Timer
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Posts each beacon's telemetry to the analytics cloud at most once per report interval: the
 * first frame of a beacon goes at once, later ones only after the interval. A failed post is
 * dropped; the next interval's frame tries again.
 */
internal class RxTelemetryReporter(
        private val analyticsCloud: AnalyticsCloud,
        private val timer: Timer,
        private val reportIntervalValue: Long,
        private val reportIntervalUnit: TimeUnit
) : TelemetryReporter {

    /**
     * groupBy splits frames by identifier, so each beacon is throttled on its own. With a 10 s
     * interval, frames at 0, 3 and 12 s post at 0 and 12 s. An error in the scan itself ends
     * reporting silently.
     */
    override fun reportTelemetry(telemetry: Observable<EstimoteTelemetryFull>): Disposable =
            telemetry
                    .groupBy { it.identifier }
                    .flatMap { it.throttleFirst(reportIntervalValue, reportIntervalUnit) }
                    .flatMapCompletable {
                        // The timestamp is the time of posting, read from the timer, not from the
                        // frame.
                        analyticsCloud.postTelemetry(it, timer.currentTimeMillis()).onErrorComplete()
                    }
                    .subscribe({}, {})
}
