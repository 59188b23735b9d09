/*
 * Contract for the token config and the TrafficConfigSettings store.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.modules.internal.network.config.TrafficApiConfig
import com.galrivo.android.common.modules.internal.settings.tokens.TrafficConfigSettings

internal interface TrafficConfigModule {
    val trafficApiConfig: TrafficApiConfig
    val trafficConfigSettings: TrafficConfigSettings
}
