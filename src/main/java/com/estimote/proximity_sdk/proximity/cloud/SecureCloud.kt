package com.estimote.proximity_sdk.proximity.cloud

import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import io.reactivex.Single

/**
 * Resolves an [EstimoteSecure] packet aka encrypted beacon payload to a [PACKET_TYPE].
 */
internal interface SecureCloud<PACKET_TYPE> {
    /**
     * Each call yields one result, or an error when the packet cannot be resolved.
     */
    fun resolvePacket(packet: EstimoteSecure): Single<PACKET_TYPE>
}
