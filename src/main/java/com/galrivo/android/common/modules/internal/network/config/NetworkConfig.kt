/*
 * Holds the API base URL and client settings; only apiUrl has no default, and logging is off by
 * default.
 */
package com.galrivo.android.common.modules.internal.network.config

internal data class NetworkConfig(
    val apiUrl: String,
    val connectTimeoutSeconds: Long = 10L,
    val readTimeoutSeconds: Long = 20L,
    val apiVersion: String = "1.4",
    val isLoggingEnabled: Boolean = false
)
