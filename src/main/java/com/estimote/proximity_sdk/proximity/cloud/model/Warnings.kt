/*
 * Flags for application and RTC errors reported in a telemetry frame's "warnings" object.
 */
package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

data class Warnings(
        @SerializedName("application_error")
        val applicationError: Boolean,
        @SerializedName("rtc_error")
        val rtcError: Boolean
)
