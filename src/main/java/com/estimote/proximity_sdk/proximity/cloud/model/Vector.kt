package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * A reading on three axes in a telemetry frame.
 */
data class Vector(
        @SerializedName("x")
        val x: Double,
        @SerializedName("y")
        val y: Double,
        @SerializedName("z")
        val z: Double
)
