/*
 * Declares the cloud lookups for all proximity attachments and for the device identifiers that
 * carry a given tag.
 */
package com.estimote.proximity_sdk.proximity.cloud

import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachmentCloudModel
import io.reactivex.Single

internal interface ProximityCloud {
    fun getAllAttachments(): Single<List<ProximityAttachmentCloudModel>>
    fun getDeviceIdsForTag(tag: String): Single<List<String>>
}
