package com.galrivo.android.common.modules.internal.network.interceptors.cache

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Rewrites caching headers on GET responses so the client cache may store them regardless of
 * server directives.
 */
class ResponseCacheHeaderInterceptor : Interceptor {

    companion object {
        private var OFFLINE_MAX_AGE = 60 * 60 * 24 * 14             // 14 days
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Non-GET responses keep their original headers.
        return if (originalRequest.method() == "GET") {
            chain.proceed(originalRequest)
                    .newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "private")
                    .build()
        } else {
            chain.proceed(originalRequest)
        }
    }
}
