package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * A model class for events sent to the cloud.
 * @see[CloudAnalyticsEventsBatch]
 */
internal data class CloudAnalyticsEvent(
        // basic info
        @SerializedName("event")
        val eventType: String,
        @SerializedName("packet_type")
        val packetType: String,
        @SerializedName("packet_identifier")
        val packetIdentifier: String,
        @SerializedName("expected_distance")
        val expectedDistance: Double,
        @SerializedName("foreground")
        val isInForeground: Boolean,

        @SerializedName("distinct_id")
        val distinctId: String,

        // timestamp
        @SerializedName("timestamp")
        val timestampSeconds: String
)
