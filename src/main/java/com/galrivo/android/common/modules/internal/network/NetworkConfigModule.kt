/*
 * Contract exposing the network configuration, including the API base URL.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.modules.internal.network.config.NetworkConfig

internal interface NetworkConfigModule {
    val networkConfig: NetworkConfig
}
