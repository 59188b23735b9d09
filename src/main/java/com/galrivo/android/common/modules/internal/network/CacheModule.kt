/*
 * Contract for the OkHttp cache, which can be replaced later, and its config; the default config
 * names the cache file and sets cacheSizeMb to 10.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.modules.internal.network.config.CacheConfig
import okhttp3.Cache

internal interface CacheModule {
    var okHttpCache: Cache
    val cacheConfig: CacheConfig

    fun cacheConfigInitializer() = CacheConfig(cacheFileName = "galrivo-http-cache", cacheSizeMb = 10)
}
