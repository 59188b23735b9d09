/*
 * Decides whether the watermark shows: it stays visible unless the tag equals the MD5 of the map
 * UUID, an underscore and the traffic API token.
 */
package com.galrivo.android.map.modules.view.watemark

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.modules.internal.encoder.beans.MD5
import com.galrivo.android.common.modules.internal.network.config.TrafficApiConfig

class TrafficWatermarkControl : WatermarkControl {

    private val trafficApiConfig: TrafficApiConfig = CommonFactory.getInstance().trafficApiConfig
    private val md5: MD5 = CommonFactory.getInstance().md5Encoder

    override fun isWatemarkVisible(tag: String?, mapUuid: String): Boolean {
        val secret = trafficApiConfig.token
        return try {
            // The token is read on every call, so a changed config applies to the next check.
            md5.md5(mapUuid + "_" + secret) != tag
        } catch (e: MD5.MD5UnavailableException) {
            // Without MD5 the tag cannot be verified, so the watermark stays visible
            true
        }

    }
}
