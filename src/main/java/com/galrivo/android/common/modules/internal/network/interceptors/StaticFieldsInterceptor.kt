/*
 * Appends a fixed set of query parameters to the URL of each outgoing request before passing it
 * down the chain.
 */
package com.galrivo.android.common.modules.internal.network.interceptors

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class StaticFieldsInterceptor(vararg keyValuesList: KeyValue) : Interceptor {
	/**
	 * Pairs with null values are dropped once, at construction; if a key repeats, the last pair
	 * wins.
	 */
	private val keyValues = keyValuesList.filter { it.value != null }.associateBy({ it.key }, { it.value!! })

	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {

		val request: Request = chain.request()
		val response: Response = chain.proceed(addKeyValuesToRequest(request))

		return response
	}

	private fun addKeyValuesToRequest(request: Request): Request {
		// get original Request URL and add custom QueryParams
		val url = request.url().newBuilder().apply {
			keyValues.forEach {
				// This appends rather than replaces, so a parameter already in the URL stays next
				// to the new one.
				addQueryParameter(it.key, it.value)
			}
		}

		// return with modified url
		return request.newBuilder().url(url.build()).build()
	}
}
