package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * A TLM frame representation
 */
data class CloudTelemetryModel(
        @SerializedName("identifier")
        val identifier: String,
        @SerializedName("acceleration")
        val acceleration: Vector,
        @SerializedName("magnetic_field")
        val magneticField: Vector,
        @SerializedName("motion")
        val motion: Motion,
        @SerializedName("temperature")
        val temperature: Int,
        @SerializedName("ambient_light_level")
        val ambientLight: Int,
        @SerializedName("battery_voltage")
        val batteryVoltage: Int,
        @SerializedName("uptime")
        val uptime: Long,
        @SerializedName("scanned_at")
        val timestamp: Long,
        @SerializedName("warnings")
        val warnings: Warnings
)
