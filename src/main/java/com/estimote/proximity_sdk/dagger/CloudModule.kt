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

@ProximityObserverScope
@Module
class CloudModule(
        private val applicationContext: Context,
        private val appId: String,
        private val appToken: String
) {
    /**
     * Every provider is scoped, so one instance of each is shared per component.
     */
    @ProximityObserverScope
    @Provides
    fun provideDeviceInfo(): DeviceInfo {
        return CommonDeviceInfoProvider().provideGeneralInfo(applicationContext)
    }

    @ProximityObserverScope
    @Provides
    fun provideSdkInfo(): SdkInfo {
        // The SDK version string is hardcoded here and must be bumped by hand on each release; the
        // OS release is read at runtime.
        return SdkInfo("0.6.2", "ProximitySDK", android.os.Build.VERSION.RELEASE)
    }

    @ProximityObserverScope
    @Provides
    fun provideAnalyticsCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): AnalyticsCloud {
        // Analytics and proximity attachments share the cloud.estimote.com host, each with its own
        // REST interface.
        val restApi = createRestApi(AnalyticsCloudRestApi::class.java, "https://cloud.estimote.com", appId, appToken, sdkInfo, deviceInfo)
        return EstimoteAnalyticsCloud(restApi)
    }

    @ProximityObserverScope
    @Provides
    fun provideProximityCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): ProximityCloud {
        // Attachment responses come back paged, so the page wrapper is deserialized with an
        // explicit TypeToken to keep the generic type that erasure would lose.
        val restApi = createRestApi(
                restApiInterface = ProximityCloudRestApi::class.java,
                baseUrl = "https://cloud.estimote.com",
                appId = appId,
                appToken = appToken,
                sdkInfo = sdkInfo,
                deviceInfo = deviceInfo,
                deserializerConfig = DeserializerConfig(
                        typeToken = object: TypeToken<EstimoteCloudPage<ProximityAttachmentResponse>>() {},
                        deserializer = EstimoteCloudPageDeserializer(ProximityAttachmentResponse::class.java)))
        return EstimoteProximityCloud(restApi)
    }

    @ProximityObserverScope
    @Provides
    fun provideSecureCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): SecureCloud<ResolvedEstimoteLocation> {
        // Secure packet resolution uses a separate resolver host and a custom deserializer for
        // frame types.
        val restApi = createRestApi(
                restApiInterface = SecureCloudRestApi::class.java,
                baseUrl = "https://resolver.api.estimote.com",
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
        // Retry delay is 5 * 60 = 300 seconds, up to 30 retries, which bounds the wait at about
        // 150 minutes per packet.
        return EstimoteLocationSecurePacketResolver(
                secureCloud = secureCloud,
                backendRetrySecondsDelay = 5 * 60,
                backendRetryDelayTimeUnit = TimeUnit.SECONDS,
                backendRetriesCount = 30,
                backendRetriesCountTimeUnit = TimeUnit.SECONDS)
    }
}
