package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * A model class for batches of samples sent to the cloud.
 * @see[CloudTelemetryModel]
 */
internal data class CloudTelemetryBatch(
        @SerializedName("data")
        val data: List<CloudTelemetryModel>
)
