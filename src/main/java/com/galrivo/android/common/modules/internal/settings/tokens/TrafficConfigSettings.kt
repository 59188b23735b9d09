/*
 * Keeps the last traffic token in settings storage and empties the shared OkHttp response cache
 * whenever a different token arrives.
 */
package com.galrivo.android.common.modules.internal.settings.tokens

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.sdk.tools.settings.Settings
import com.galrivo.android.common.sdk.tools.settings.source.SettingsStorage
import okhttp3.Cache
import java.io.IOException

internal class TrafficConfigSettings(settingsStorage: SettingsStorage) : Settings(settingsStorage) {
    val token = StringEntry("token")

    private val cache: Cache = CommonFactory.getInstance().okHttpCache

    fun invalidateCacheIfNecessary(newToken: String) {
        // An absent stored token reads as "", so the first non-empty token evicts the cache; an
        // IOException from eviction is ignored and the new token is still stored.
        if (newToken != token.getOrDefault("")) {
            try {
                cache.evictAll()
            } catch (e: IOException) {
            }

            token.set(newToken)
        }
    }
}
