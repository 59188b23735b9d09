/*
 * Public read of the service state, as one enum value per call.
 */
package com.galrivo.android.location.sdk.controller.instance

import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState

/**
 * The state of the positioning service.
 */
interface StateController {
    fun current(): GalrivoLocationSdkState
}
