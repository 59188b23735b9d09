/*
 * Assembles OkHttpClient builders in three layers: baseOkHttpBuilder sets timeouts,
 * apiUnauthorizedOkHttpBuilder adds the shared disk cache, the cache-header interceptors, fixed
 * API headers, a platform field and optional body logging, and apiAuthorizedOkHttpBuilder adds a
 * traffic token header and a visitor id header taken from a provider. Each call starts from a
 * fresh OkHttpClient.Builder, so callers may add more before building. Settings and shared objects
 * come from CommonFactory.instance when a builder is made.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.internal.network.interceptors.DynamicHeaderIncerceptor
import com.galrivo.android.common.modules.internal.network.interceptors.KeyValue
import com.galrivo.android.common.modules.internal.network.interceptors.StaticFieldsInterceptor
import com.galrivo.android.common.modules.internal.network.interceptors.StaticHeadersIncerceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

internal class OkHttpModuleImpl : OkHttpModule {

    /**
     * A getter rather than a stored value, so each builder reads the network config that
     * CommonFactory holds at that moment.
     */
    private val networkConfig
        get() = CommonFactory.instance.networkConfig

    override val responseCacheHeaderInterceptor by provideSingleton {
        responseCacheHeaderInterceptorInitializer()
    }

    override val requestCacheHeaderInterceptor by provideSingleton {
        requestCacheHeaderInterceptorInitializer()
    }

    override fun apiUnauthorizedOkHttpBuilder(): OkHttpClient.Builder {
        val okHttpCache = CommonFactory.instance.okHttpCache
        val context = CommonFactory.instance.context
        val deviceUuid = CommonFactory.instance.deviceUuid
        return baseOkHttpBuilder()
            .cache(okHttpCache)
            .addInterceptor(CommonFactory.instance.requestCacheHeaderInterceptor)
            .addNetworkInterceptor(CommonFactory.instance.responseCacheHeaderInterceptor)
            .addInterceptor(
                StaticHeadersIncerceptor(
                    KeyValue("x-api-version", networkConfig.apiVersion),
                    KeyValue("x-device-id", deviceUuid),
                    KeyValue("x-app-id", context.packageName)
                )
            )
            .addInterceptor(
                StaticFieldsInterceptor(
                    KeyValue("platform", "android")
                )
            )
            .apply {
                if (networkConfig.isLoggingEnabled) {
                    addInterceptor(HttpLoggingInterceptor().also {
                        it.setLevel(HttpLoggingInterceptor.Level.BODY)
                    })
                }
            }
    }

    override fun apiAuthorizedOkHttpBuilder(): OkHttpClient.Builder {
        val trafficApiConfig = CommonFactory.instance.trafficApiConfig
        val visitorSettings = CommonFactory.instance.visitorSettings
        // Starts from the unauthorized builder, so authorized clients keep its cache, headers and
        // logging and only add two more headers.
        return apiUnauthorizedOkHttpBuilder()
            .addInterceptor(StaticHeadersIncerceptor(
                KeyValue("x-traffic-token", trafficApiConfig.token)))
            .addInterceptor(DynamicHeaderIncerceptor(
                "x-visitor-id",
                false,
                apiAuthorizedVisitorIdProvider(trafficApiConfig, visitorSettings)))
    }

    override fun baseOkHttpBuilder(): OkHttpClient.Builder {
        // Both timeouts are read from the network config and interpreted as whole seconds.
        return OkHttpClient.Builder()
            .readTimeout(networkConfig.readTimeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(networkConfig.connectTimeoutSeconds, TimeUnit.SECONDS)
    }
}
