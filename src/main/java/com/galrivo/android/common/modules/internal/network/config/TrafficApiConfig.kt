package com.galrivo.android.common.modules.internal.network.config

/**
 * The account's token, sent with every authorized call.
 */
data class TrafficApiConfig(val token: String)
