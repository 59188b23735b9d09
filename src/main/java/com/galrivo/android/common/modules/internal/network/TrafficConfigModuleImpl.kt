/*
 * Builds the token config anew on each read from GalrivoSdk.token, using an empty string when no
 * token is set, and keeps the traffic settings in a store of their own.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.internal.network.config.TrafficApiConfig
import com.galrivo.android.common.modules.internal.settings.tokens.TrafficConfigSettings
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.common.sdk.tools.settings.source.SharedPreferencesSettingsStorage

internal class TrafficConfigModuleImpl : TrafficConfigModule {

    /**
     * The token given to GalrivoSdk.configure; a changed token resets every module.
     */
    override val trafficApiConfig: TrafficApiConfig
        get() = TrafficApiConfig(GalrivoSdk.token ?: "")

    /**
     * Uses its own preferences name, so its keys cannot clash with those of the device or visitor
     * stores.
     */
    override val trafficConfigSettings by provideSingleton {
        TrafficConfigSettings(SharedPreferencesSettingsStorage(CommonFactory.instance.context, "galrivo_traffic"))
    }
}
