/*
 * Replaces only the analytics reporter, returning the factory's dummy one; Dagger uses this module
 * when analytics is disabled. Device info still comes from the inherited provider, and the
 * deviceInfo and analyticsCloud arguments go unused.
 */
package com.estimote.proximity_sdk.dagger

import android.content.Context

import com.estimote.analytics_plugin.api.ProximityAnalyticsReporterFactory
import com.estimote.analytics_plugin.common.DeviceInfo
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud

class DummyAnalyticsModule(applicationContext: Context) : AnalyticsModule(applicationContext) {
    override fun provideProximityAnalyticsReporter(deviceInfo: DeviceInfo,
                                                   analyticsCloud: AnalyticsCloud): ProximityAnalyticsReporter {
        return ProximityAnalyticsReporterFactory().createDummy()
    }
}
