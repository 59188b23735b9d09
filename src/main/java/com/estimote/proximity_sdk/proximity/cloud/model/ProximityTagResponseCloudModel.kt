/*
 * Envelope whose "data" key holds a ProximityTagCloudModel of device identifiers.
 */
package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

class ProximityTagResponseCloudModel(
        @SerializedName("data")
        val data: ProximityTagCloudModel
)
