/*
 * Holds a visitor's reported location; any field but visitorUuid may be absent.
 */
package com.galrivo.android.common.sdk.model

import com.galrivo.android.common.model.position.Position
import java.util.Date

data class VisitorLocation(
    val visitorUuid: String,
    val buildingUuid: String? = null,
    val mapUuid: String? = null,
    val timestamp: Date? = null,
    val lat: Double? = null,
    val lon: Double? = null
) {
    /**
     * Built once on first read; null unless lat, lon, buildingUuid and mapUuid are all set.
     */
    val position: GalrivoPosition? by lazy {
        if (lat != null && lon != null && buildingUuid != null && mapUuid != null) {
            Position(buildingUuid, mapUuid, lat, lon)
        } else {
            null
        }
    }
}
