/*
 * Values reach StateControllerImpl through the state bus that it reads.
 */
package com.galrivo.android.location.sdk.model

/**
 * State of the positioning service.
 */
enum class GalrivoLocationSdkState {
    STOPPED,
    STARTING,
    DETERMINING_LOCATION,
    LOCATING_FOREGROUND,
    LOCATING_BACKGROUND,
    ERROR
}
