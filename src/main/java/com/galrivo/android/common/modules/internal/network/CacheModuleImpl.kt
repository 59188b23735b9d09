/*
 * Supplies an OkHttp disk cache in the app context's cache directory, with its file name and size
 * taken from cacheConfig.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import java.io.File
import okhttp3.Cache

internal class CacheModuleImpl : CacheModule {
    override var okHttpCache by provideSingleton {
        // Size is configured in megabytes and converted to bytes, e.g. cacheSizeMb 10 gives 10 *
        // 1024 * 1024 = 10485760.
        Cache(
            File(
                CommonFactory.instance.context.cacheDir,
                cacheConfig.cacheFileName
            ),
            (cacheConfig.cacheSizeMb * 1024 * 1024).toLong()
        )
    }

    override val cacheConfig by provideSingleton {
        cacheConfigInitializer()
    }
}
