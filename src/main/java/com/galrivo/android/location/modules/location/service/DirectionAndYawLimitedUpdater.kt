package com.galrivo.android.location.modules.location.service

import com.galrivo.android.location.modules.fingerprinting.core.wrapper.CoreWrapper

/** Holds the latest direction and yaw and forwards them to the core wrapper on demand. */
class DirectionAndYawLimitedUpdater(private val coreWrapper: CoreWrapper) {
    /**
     * Starts at zero so a send before any reading pushes zeros; after setAsNotInitialised, nulls
     * mean nothing is sent until fresh values arrive.
     */
    var currentYaw: Float? = 0.0f
    var currentDirection: Float? = 0.0f

    fun setAsNotInitialised() {
        currentYaw = null
        currentDirection = null
    }

    fun sendDirectionToCoreService() {
        // Direction and yaw are skipped independently, so one may be forwarded while the other is
        // still null.
        currentDirection?.let { coreWrapper.updateDirection(it) }
        currentYaw?.let { coreWrapper.updateYaw(it) }
    }
}
