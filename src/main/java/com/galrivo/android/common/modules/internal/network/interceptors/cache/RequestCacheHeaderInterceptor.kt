/*
 * Rewrites outgoing GET requests while the device reports no connected network, so that OkHttp
 * answers them only from its cache and accepts cached responses up to fourteen days stale. All
 * other requests, and every request made while connected, pass through unchanged. The network
 * check runs again on each intercepted call.
 */
package com.galrivo.android.common.modules.internal.network.interceptors.cache

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestCacheHeaderInterceptor(
        private val context: Context
) : Interceptor {

    companion object {
        /**
         * Value is in seconds: 60 * 60 * 24 * 14 = 1,209,600, which is fourteen days of allowed
         * staleness.
         */
        private var OFFLINE_MAX_AGE = 60 * 60 * 24 * 14             // 14 days

        private val ONLINE_MAX_AGE = 0
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()

        // Add the modified request to the chain.
        return chain.proceed(buildRequest(originalRequest))
    }

    private fun buildRequest(originalRequest: Request) =
            if (originalRequest.method() == "GET" && !isNetworkAvailable()) {
                originalRequest.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + OFFLINE_MAX_AGE)
                        .build()
            } else {
                originalRequest
            }

    private fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected
    }
}
