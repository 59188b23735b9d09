/*
 * Gson maps the snake_case motion keys from telemetry onto this state and its two durations.
 */
package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * Nested under the "motion" key of CloudTelemetryModel.
 */
data class Motion(
        @SerializedName("current_state")
        val currentState: Boolean,
        @SerializedName("current_state_duration")
        val currentStateDuration: Long,
        @SerializedName("previous_state_duration")
        val previousStateDuration: Long
)
