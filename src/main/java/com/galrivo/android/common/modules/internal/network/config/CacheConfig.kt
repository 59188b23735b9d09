/*
 * Holds a cache file name together with a cache size.
 */
package com.galrivo.android.common.modules.internal.network.config

internal data class CacheConfig(
    val cacheFileName: String,
    val cacheSizeMb: Int
)
