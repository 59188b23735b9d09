/*
 * Enumerates three scan power modes that a caller can choose between.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

enum class ScanPowerMode {
  LOW_POWER, BALANCED, LOW_LATENCY
}
