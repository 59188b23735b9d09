/*
 * Sets one request header whose value is read from a function on each request, so the header can
 * change from call to call.
 */
package com.galrivo.android.common.modules.internal.network.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class DynamicHeaderIncerceptor(val key: String, val addEmpty: Boolean, val function: () -> (String?)) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val requestBuilder = chain.request().newBuilder()

        val value = function()

        return chain.proceed(
            when {
                // A null value never adds the header, and an empty value adds it only when
                // addEmpty is set; a blank value like "  " passes here and is trimmed to empty.
                value != null && value.isNotEmpty() -> {
                    // header() replaces any existing header with the same name.
                    requestBuilder.header(key.trim(), value.trim())
                    requestBuilder.build()
                }
                addEmpty && value != null -> {
                    requestBuilder.header(key.trim(), value.trim())
                    requestBuilder.build()
                }
                else -> requestBuilder.build()
            }
        )
    }
}
