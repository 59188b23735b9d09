// Stand-in for the Estimote analytics plugin (not served): analytics are a service outside the
// app, so the reporter only posts the usage metric of each monitored beacon to the analytics
// cloud that it is given; the dummy reports nothing.
package com.estimote.analytics_plugin.api

import android.content.Context
import com.estimote.analytics_plugin.common.DeviceInfo
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import java.util.concurrent.TimeUnit

class ProximityAnalyticsReporterFactory {

    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context, deviceInfo: DeviceInfo, analyticsCloud: AnalyticsCloud, neededEvents: Int,
               neededCellsInBatch: Int, maxWaitTime: Long, maxWaitTimeUnit: TimeUnit): ProximityAnalyticsReporter =
        object : ProximityAnalyticsReporter {
            override fun reportStartMonitoringForIdentifier(identifier: String) {
                analyticsCloud.postProximityUsageMetrics(identifier).onErrorComplete().subscribe()
            }
        }

    fun createDummy(): ProximityAnalyticsReporter = object : ProximityAnalyticsReporter {
        override fun reportStartMonitoringForIdentifier(identifier: String) {}
    }
}
