/*
 * Lists attachments; with no SerializedName, default Gson naming reads the key attachmentModels.
 */
package com.estimote.proximity_sdk.proximity.cloud.model

data class ProximityAttachmentResponse(
        val attachmentModels: List<ProximityAttachmentCloudModel>
)
