// Stand-in for the Estimote plugin API (internal_plugins_api, not served): the analytics cloud
// that the proximity SDK implements.
package com.estimote.internal_plugins_api.cloud.analytics

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import io.reactivex.Completable

interface AnalyticsCloud {
    fun postProximityAnalyticsEvents(events: List<ProximityAnalyticsEvent>): Completable
    fun postProximityUsageMetrics(deviceId: String): Completable
    fun postTelemetry(telemetryFull: EstimoteTelemetryFull, timestampMillis: Long): Completable
}
