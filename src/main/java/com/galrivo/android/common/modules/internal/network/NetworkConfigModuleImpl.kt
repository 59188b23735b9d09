/*
 * Builds a new NetworkConfig on each read, so a caller that keeps one holds the address as it was
 * read; only later reads see a changed property.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.modules.internal.network.config.NetworkConfig

/**
 * The platform's address is the setting "galrivo.api.url" (a system property), read on every
 * access; it points at this machine unless it is set.
 */
internal class NetworkConfigModuleImpl : NetworkConfigModule {
    override val networkConfig: NetworkConfig
        get() = NetworkConfig(apiUrl = System.getProperty("galrivo.api.url", "http://localhost:8092/"))
}
