package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 *  A model of a secure packet response from Estimote API
 */
data class DecryptedSecurePacket(
        @SerializedName("frame_type") val frameType: SecureFrameType,
        @SerializedName("protocol_version") val protocolVersion: Float,
        @SerializedName("measured_power") val measuredPower: Int,
        @SerializedName("adv_channel") val channel: Int,
        @SerializedName("public_id") val deviceId: String
)
