package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * Attachment model received from the cloud: a payload attached to a device.
 */
class ProximityAttachmentCloudModel(
        @SerializedName("id")
        val id: Int,
        @SerializedName("payload")
        val payload: Map<String, String>,
        @SerializedName("identifier")
        val deviceId: String
)
