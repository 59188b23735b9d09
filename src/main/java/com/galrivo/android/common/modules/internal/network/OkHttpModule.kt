/*
 * Contract for two interceptor properties and three OkHttp builders, with default factory methods
 * for the interceptors and a default visitor id provider. The provider returns a lambda that reads
 * the visitor id entry on every call, not once, so a visitor registered later is seen by clients
 * built earlier.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.modules.internal.network.config.TrafficApiConfig
import com.galrivo.android.common.modules.internal.network.interceptors.cache.RequestCacheHeaderInterceptor
import com.galrivo.android.common.modules.internal.network.interceptors.cache.ResponseCacheHeaderInterceptor
import com.galrivo.android.common.modules.settings.visitor.VisitorSettings
import okhttp3.OkHttpClient

interface OkHttpModule {
    val responseCacheHeaderInterceptor: ResponseCacheHeaderInterceptor
    val requestCacheHeaderInterceptor: RequestCacheHeaderInterceptor

    fun apiUnauthorizedOkHttpBuilder(): OkHttpClient.Builder
    fun apiAuthorizedOkHttpBuilder(): OkHttpClient.Builder
    fun baseOkHttpBuilder(): OkHttpClient.Builder

    fun responseCacheHeaderInterceptorInitializer() = ResponseCacheHeaderInterceptor()

    /**
     * Reads CommonFactory's context, so the factory must already hold a context when this runs.
     */
    fun requestCacheHeaderInterceptorInitializer() = RequestCacheHeaderInterceptor(CommonFactory.instance.context)

    /**
     * The visitor id stored once the visitor is registered; null before that.
     */
    fun apiAuthorizedVisitorIdProvider(trafficApiConfig: TrafficApiConfig, visitorSettings: VisitorSettings): () -> String? =
        { visitorSettings.visitorId.orNull }
}
