/*
 * Sets a fixed set of headers, built once from the given pairs, on each outgoing request.
 */
package com.galrivo.android.common.modules.internal.network.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class StaticHeadersIncerceptor(vararg keyValuesList: KeyValue) : Interceptor {
    private val keyValues = keyValuesList.filter { it.value != null }.associateBy({ it.key }, { it.value!! })

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val requestBuilder = chain.request().newBuilder()

        keyValues.forEach {
            val (key, value) = it
            // header() replaces an existing header of that name, so keys that differ only by
            // surrounding spaces end up as one header, and the later pair wins.
            requestBuilder.header(key.trim(), value.trim())
        }

        return chain.proceed(requestBuilder.build())
    }
}
