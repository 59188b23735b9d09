package com.galrivo.android.map.config

/**
 * Inner configuration of the map
 *
 * @property debugProfiling enables debug profiling
 * @property loggingEnabled enables logs on the device
 */
data class EnvironmentConfig(val loggingEnabled: Boolean = false, val debugProfiling: Boolean = false)
