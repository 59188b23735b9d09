/*
 * Holds device identifiers read from the JSON array "identifiers".
 */
package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

class ProximityTagCloudModel(
        @SerializedName("identifiers")
        val deviceIds: List<String>
)
