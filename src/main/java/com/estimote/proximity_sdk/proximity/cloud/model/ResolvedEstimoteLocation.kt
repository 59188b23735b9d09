/*
 * Contract for a resolved location: device id, protocol version, measured power and channel.
 */
package com.estimote.proximity_sdk.proximity.cloud.model

/**
 * Estimote Cloud resolved location.
 */
interface ResolvedEstimoteLocation {
    val deviceId: String
    val protocolVersion: Int
    val measuredPower: Int
    val channel: Int
}
