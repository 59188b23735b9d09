/*
 * Builds the cloud clients for the proximity observer graph from one base URL and the app's id and
 * token. Device and SDK info are provided once per scope and fed into each REST API, and those
 * APIs back the analytics cloud, the proximity attachment cloud and the secure cloud. The secure
 * cloud is in turn wrapped by the secure packet resolver, so the resolver depends on that
 * provider.
 */
package com.estimote.proximity_sdk.dagger

import android.content.Context

import com.estimote.cloud_plugin.api.DeserializerConfig
import com.estimote.cloud_plugin.api.DeviceInfo
import com.estimote.cloud_plugin.api.SdkInfo
import com.estimote.cloud_plugin.api.createRestApi
import com.estimote.cloud_plugin.common.deserializer.EstimoteCloudPageDeserializer
import com.estimote.cloud_plugin.common.info.CommonDeviceInfoProvider
import com.estimote.cloud_plugin.common.model.EstimoteCloudPage
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.proximity_sdk.proximity.cloud.EstimoteAnalyticsCloud
import com.estimote.proximity_sdk.proximity.cloud.EstimoteProximityCloud
import com.estimote.proximity_sdk.proximity.cloud.EstimoteSecureCloud
import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.proximity.cloud.SecureCloud
import com.estimote.proximity_sdk.proximity.cloud.deserializer.FrameTypeDeserializer
import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachmentResponse
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation
import com.estimote.proximity_sdk.proximity.cloud.model.SecureFrameType
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import com.estimote.proximity_sdk.proximity.cloud.rest.AnalyticsCloudRestApi
import com.estimote.proximity_sdk.proximity.cloud.rest.ProximityCloudRestApi
import com.estimote.proximity_sdk.proximity.cloud.rest.SecureCloudRestApi
import com.google.gson.reflect.TypeToken

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

/**
 * The beacon cloud and the secure-packet resolver: the setting "estimote.cloud.url" (a system
 * property), this machine by default.
 */
private val CLOUD_BASE_URL: String
    get() = System.getProperty("estimote.cloud.url", "http://localhost:8091/")

/**
 * The app id and token given here are passed unchanged to every REST API this module creates.
 */
@ProximityObserverScope
@Module
internal class CloudModule(
        private val applicationContext: Context,
        private val appId: String,
        private val appToken: String
) {
    @ProximityObserverScope
    @Provides
    fun provideDeviceInfo(): DeviceInfo {
        return CommonDeviceInfoProvider().provideGeneralInfo(applicationContext)
    }

    @ProximityObserverScope
    @Provides
    fun provideSdkInfo(): SdkInfo {
        // The platform version is read from the running device, while the SDK name and version
        // string are constants written here.
        return SdkInfo("0.6.2", "ProximitySDK", android.os.Build.VERSION.RELEASE)
    }

    // Each provider reads CLOUD_BASE_URL again because it is a getter over the system property.
    // All clouds therefore use the same host only if the property is set before the graph is built
    // and is not changed while it is being built.
    @ProximityObserverScope
    @Provides
    fun provideAnalyticsCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): AnalyticsCloud {
        // Analytics and proximity attachments share the cloud host, each with its own REST
        // interface.
        val restApi = createRestApi(AnalyticsCloudRestApi::class.java, CLOUD_BASE_URL, appId, appToken, sdkInfo, deviceInfo)
        return EstimoteAnalyticsCloud(restApi)
    }

    @ProximityObserverScope
    @Provides
    fun provideProximityCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): ProximityCloud {
        // The TypeToken is an anonymous subclass so that Gson can see the generic page type at
        // runtime. The paired deserializer turns each cloud page into a page of attachment
        // responses.
        val restApi = createRestApi(
                restApiInterface = ProximityCloudRestApi::class.java,
                baseUrl = CLOUD_BASE_URL,
                appId = appId,
                appToken = appToken,
                sdkInfo = sdkInfo,
                deviceInfo = deviceInfo,
                deserializerConfig = DeserializerConfig(
                        typeToken = object: TypeToken<EstimoteCloudPage<ProximityAttachmentResponse>>() {},
                        deserializer = EstimoteCloudPageDeserializer(ProximityAttachmentResponse::class.java)))
        return EstimoteProximityCloud(restApi)
    }

    // Because of the scope annotation, the resolver below and any other consumer in the same
    // component share one secure cloud instance.
    @ProximityObserverScope
    @Provides
    fun provideSecureCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): SecureCloud<ResolvedEstimoteLocation> {
        // Secure packet resolution uses the resolver's paths and a custom deserializer for frame
        // types.
        val restApi = createRestApi(
                restApiInterface = SecureCloudRestApi::class.java,
                baseUrl = CLOUD_BASE_URL,
                appId = appId,
                appToken = appToken,
                sdkInfo = sdkInfo,
                deviceInfo = deviceInfo,
                deserializerConfig = DeserializerConfig(
                        typeToken = object: TypeToken<SecureFrameType>() {},
                        deserializer = FrameTypeDeserializer()))
        return EstimoteSecureCloud(restApi)
    }

    @ProximityObserverScope
    @Provides
    fun provideSecurePacketResolver(secureCloud: SecureCloud<ResolvedEstimoteLocation>): EstimoteLocationSecurePacketResolver {
        // A payload's resolution is kept for 5 * 60 = 300 seconds at most, and for 30 seconds
        // after its last packet.
        return EstimoteLocationSecurePacketResolver(
                secureCloud = secureCloud,
                payloadFixedTimeoutValue = 5 * 60,
                payloadFixedTimeoutUnit = TimeUnit.SECONDS,
                payloadTimeoutValue = 30,
                payloadTimeoutUnit = TimeUnit.SECONDS)
    }
}
