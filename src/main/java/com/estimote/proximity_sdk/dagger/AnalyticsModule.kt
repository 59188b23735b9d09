/*
 * Supplies the analytics objects for the proximity observer graph: device details, and a reporter
 * built from those details and the analytics cloud. Both providers are open so that a subclass can
 * replace the reporter while inheriting the device-info provider.
 */
package com.estimote.proximity_sdk.dagger

import android.content.Context

import com.estimote.analytics_plugin.api.ProximityAnalyticsReporterFactory
import com.estimote.analytics_plugin.common.DeviceInfo
import com.estimote.cloud_plugin.common.info.CommonDeviceInfoProvider
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

@ProximityObserverScope
@Module
open class AnalyticsModule(
        private val applicationContext: Context
) {
    @ProximityObserverScope
    @Provides
    open fun provideDeviceInfo(): DeviceInfo {
        // Copies four fields from the cloud plugin's general info into the analytics plugin's own
        // DeviceInfo type, which is the type the reporter provider below takes.
        val deviceInfo = CommonDeviceInfoProvider().provideGeneralInfo(applicationContext)
        return DeviceInfo(
                deviceInfo.appPackageName,
                deviceInfo.deviceUniqueId,
                deviceInfo.deviceModel,
                deviceInfo.platform
        )
    }

    @ProximityObserverScope
    @Provides
    open fun provideProximityAnalyticsReporter(deviceInfo: DeviceInfo,
                                               analyticsCloud: AnalyticsCloud): ProximityAnalyticsReporter {
        // These batching limits and the 60-second wait are fixed here rather than read from the
        // configuration, so changing them means editing these arguments.
        return ProximityAnalyticsReporterFactory().create(
                context = applicationContext,
                deviceInfo = deviceInfo,
                analyticsCloud = analyticsCloud,
                neededEvents = 10,
                neededCellsInBatch = 2,
                maxWaitTime = 60,
                maxWaitTimeUnit = TimeUnit.SECONDS
        )
    }
}
