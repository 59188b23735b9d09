/*
 * Callbacks for a fingerprint scan: each step reports a unique-device count, and completion
 * delivers the resulting binary.
 */
package com.galrivo.android.location.listeners

interface RawFingerprintCreatorListener {
    fun onFingerprintCreated(rawFingerprint: RawFingerprint)
    fun onFingerprintScanStep(uniqueDevicesCount: Int)

    data class RawFingerprint(
            val binary: String,
            val uniqueDevicesCount: Int
    )
}
