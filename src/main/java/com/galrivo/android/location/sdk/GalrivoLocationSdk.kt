package com.galrivo.android.location.sdk

/**
 * Entry point of the location SDK.
 */
class GalrivoLocationSdk private constructor() {

    /**
     * The compass angle at which the map's north lies, as the compass calibration found it; null
     * until a calibration completes.
     */
    @Volatile
    var startCompassAngle: Float? = null
        private set

    fun setStartCompassAngle(angle: Float) {
        startCompassAngle = angle
    }

    companion object {
        private val instance = GalrivoLocationSdk()

        @JvmStatic
        fun instance(): GalrivoLocationSdk = instance
    }
}
