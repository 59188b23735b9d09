/*
 * Sends the hex-encoded payload of an encrypted beacon packet to the REST API for decryption,
 * rejects any decrypted frame that is not a location frame, and converts the rest into a
 * ResolvedEstimoteLocation. The request is subscribed on the IO scheduler. Results and errors
 * reach the caller on the Android main thread.
 */
package com.estimote.proximity_sdk.proximity.cloud

import com.estimote.android_ketchup.kotlin_goodness.toHexString
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.proximity_sdk.exception.WrongFrameTypeException
import com.estimote.proximity_sdk.proximity.cloud.model.DecryptedSecurePacket
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation
import com.estimote.proximity_sdk.proximity.cloud.model.SecureFrameType
import com.estimote.proximity_sdk.proximity.cloud.rest.SecureCloudRestApi
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A wrapper around [SecureCloudRestApi]. It handles two things:
 *  - doing the actual API call off the main thread,
 *  - converting a [DecryptedSecurePacket] to domain-specific [ResolvedEstimoteLocation].
 */
internal class EstimoteSecureCloud(private val api: SecureCloudRestApi) :
        SecureCloud<ResolvedEstimoteLocation> {

    /**
     * Throwing inside doOnSuccess turns the Single into an error with that exception, so map is
     * skipped and subscribers receive onError instead of a location. The check and map sit before
     * observeOn, so only the subscriber's callbacks move to the main thread.
     */
    override fun resolvePacket(packet: EstimoteSecure): Single<ResolvedEstimoteLocation> =
            api.decryptSecureFrame(packet.payload.toHexString())
                    .doOnSuccess { response ->
                        if (response.decryptedSecurePacket.frameType != SecureFrameType.LOCATION) {
                            throw WrongFrameTypeException(
                                    "Wrong frame type for resolved secure packet: ${response.decryptedSecurePacket.frameType}"
                            )
                        }
                    }
                    .map { response -> toResolvedEstimoteLocation(response.decryptedSecurePacket) }
                    .executeInBackground()
                    .notifyOnMainThread()

    /**
     * Each property is read from the packet once, when the object is built, so later changes to
     * the packet are not seen.
     */
    private fun toResolvedEstimoteLocation(packet: DecryptedSecurePacket): ResolvedEstimoteLocation = object : ResolvedEstimoteLocation {
        override val deviceId = packet.deviceId
        override val channel = packet.channel
        // The version is scaled to a whole number, so 1.5 becomes 15; toInt truncates, so any
        // digit after the first decimal is dropped.
        override val protocolVersion = (packet.protocolVersion * 10).toInt()
        override val measuredPower = packet.measuredPower
    }

    private fun <T> Single<T>.executeInBackground(): Single<T> = subscribeOn(Schedulers.io())

    private fun <T> Single<T>.notifyOnMainThread(): Single<T> = observeOn(AndroidSchedulers.mainThread())
}
