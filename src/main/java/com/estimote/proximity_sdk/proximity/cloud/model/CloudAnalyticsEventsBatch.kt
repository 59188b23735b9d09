package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * A model class for batches of events sent to the cloud.
 * @see[CloudAnalyticsEvent]
 */
internal data class CloudAnalyticsEventsBatch(
        @SerializedName("data")
        val events: List<CloudAnalyticsEvent>
)
